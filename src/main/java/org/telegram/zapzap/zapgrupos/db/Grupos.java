/*
 * Holds one group record as plain fields with getters and setters. It also defines the grupos
 * SQLite table: its name, its column names and the CREATE TABLE statement that GruposDbHelper runs
 * when the database is first created. GruposDbHelper fills instances from cursors and also
 * serializes them to JSON with Gson, so the private field names double as the JSON keys.
 */
package org.telegram.zapzap.zapgrupos.db;

public class Grupos {

    public Grupos(int id, String titulo, String username, String dono_id, String qtd, String informacoes, String isgroup, String lang, String lang_dono) {
        this.id = id;
        this.titulo = titulo;
        this.username = username;
        this.dono_id = dono_id;
        this.qtd = qtd;
        this.informacoes = informacoes;
        this.isgroup = isgroup;
        this.lang = lang;
        this.lang_dono = lang_dono;
    }

    /**
     * The empty constructor lets the helper build an instance and fill it field by field with
     * setters while walking a cursor.
     */
    public Grupos() {

    }

    /**
     * id is the only int field. It maps to the INTEGER PRIMARY KEY column, so two records with the
     * same id cannot both be stored.
     */
    private int id;
    private String titulo;
    private String username;
    private String isgroup;
    private String dono_id;
    /**
     * qtd is a String stored in a TEXT column. Ordering by it in SQL is text order, so "9" sorts
     * after "10".
     */
    private String qtd;
    private String informacoes;
    private String lang;
    private String lang_dono;

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getUsername() {
        return username;
    }

    public String getDono_id() {
        return dono_id;
    }

    public String getQtd() {
        return qtd;
    }

    public String getInformacoes() {
        return informacoes;
    }

    public String getIsgroup() {
        return isgroup;
    }

    public String getLang() {
        return lang;
    }

    public String getLang_dono() {
        return lang_dono;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDono_id(String dono_id) {
        this.dono_id = dono_id;
    }

    public void setQtd(String qtd) {
        this.qtd = qtd;
    }

    public void setInformacoes(String informacoes) {
        this.informacoes = informacoes;
    }

    public void setIsgroup(String isgroup){
        this.isgroup = isgroup;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLang_dono(String lang_dono) {
        this.lang_dono = lang_dono;
    }

    /**
     * CREATE_TABLE and every query in GruposDbHelper share these column constants, so renaming one
     * changes the schema. An existing database keeps its old table until DATABASE_VERSION rises
     * and onUpgrade rebuilds it.
     */
    public static final String TABLE_NAME = "grupos";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITULO = "titulo";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_ISGROUP = "isgroup";
    public static final String COLUMN_DONO_ID = "dono_id";
    public static final String COLUMN_QTD = "qtd";
    public static final String COLUMN_INFORMACOES = "informacoes";
    public static final String COLUMN_LANG = "lang";
    public static final String COLUMN_LANG_DONO = "lang_dono";

    // Create table SQL query
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY,"
                    + COLUMN_TITULO + " TEXT,"
                    + COLUMN_USERNAME + " TEXT,"
                    + COLUMN_DONO_ID + " TEXT,"
                    + COLUMN_QTD + " TEXT,"
                    + COLUMN_INFORMACOES + " TEXT,"
                    + COLUMN_ISGROUP + " TEXT,"
                    + COLUMN_LANG + " TEXT,"
                    + COLUMN_LANG_DONO + " TEXT"
                    + ")";

}
