/*
 * Holds one user record: an int id, five String fields, and two more int fields, update and
 * indicado. These are set either all at once through the full constructor or one by one after the
 * empty constructor.
 */
package org.telegram.zapzap.zapgrupos.db;

public class Usuarios {

    public Usuarios(int id, String nome, String sobrenome, String fone, String username, String regid, int update, int indicado) {
        this.id = id;
        this.nome = nome;
        this.sobrenome = sobrenome;
        this.fone = fone;
        this.username = username;
        this.regid = regid;
        this.update = update;
        this.indicado = indicado;
    }

    public Usuarios() {
    }

    /**
     * id, update and indicado are primitives, so an instance made with the empty constructor
     * starts them at 0, while the String fields start as null.
     */
    private int id;
    private String nome;
    private String sobrenome;
    private String fone;
    private String username;
    private String regid;
    private int update;
    private int indicado;

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getSobrenome() {
        return sobrenome;
    }

    public String getFone() {
        return fone;
    }

    public String getUsername() {
        return username;
    }

    public String getRegid() {
        return regid;
    }

    public int getUpdate() {
        return update;
    }

    public int getIndicado() {
        return indicado;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setSobrenome(String sobrenome) {
        this.sobrenome = sobrenome;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public void setIndicado(int indicado) {
        this.indicado = indicado;
    }

}
