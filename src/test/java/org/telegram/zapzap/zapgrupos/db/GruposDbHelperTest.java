/*
 * Checks GruposDbHelper's local group store: the first insert returns 1 and a second insert with
 * id 1 returns -1, the count and the lookup by id reflect the stored rows, the JSON export holds
 * the usernames, and deleting id 1 leaves one row.
 */
package org.telegram.zapzap.zapgrupos.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GruposDbHelperTest {

    @Test
    public void storesGroupsAndExportsThemAsJson() {
        GruposDbHelper db = new GruposDbHelper(RuntimeEnvironment.getApplication());
        assertEquals(1, db.insertGrupo(1, "Futebol", "futebolzap", "7", "120", "bola", "1", "pt", "pt"));
        db.insertGrupo(2, "Receitas", "receitaszap", "8", "40", "comida", "0", "es", "pt");
        assertEquals(-1, db.insertGrupo(1, "Outro", "x", "9", "1", "", "1", "pt", "pt"));

        assertEquals(2, db.getGroupsCount());
        assertEquals("receitaszap", db.getGrupo(2).getUsername());
        assertTrue(db.syncGrupos().contains("\"futebolzap\""));

        db.deleteGrupo(1);
        assertEquals(1, db.getAllNotes().size());
    }
}
