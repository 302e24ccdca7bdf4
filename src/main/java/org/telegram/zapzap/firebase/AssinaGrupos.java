/*
 * Links a group id to a user id plus a bandeira; all three are strings, read-only through getters.
 */
package org.telegram.zapzap.firebase;

public class AssinaGrupos {

    private String id_grupo;
    private String id_usuario;
    private String bandeira;

    public String getIdGrupo() {
        return id_grupo;
    }

    public String getIdUsuario() {
        return id_usuario;
    }

    public String getBandeira() {
        return bandeira;
    }
}
