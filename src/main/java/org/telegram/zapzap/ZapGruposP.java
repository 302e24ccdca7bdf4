/*
 * Immutable group record: the constructor fixes all five strings, and the getters only read them.
 */
package org.telegram.zapzap;

/**
 * One public group as its list rows show it: name, member line, avatar url, invite link and id.
 */
public class ZapGruposP {
    private String nome, tempo, avatar, link, idApp;

    /**
     * All five parameters are strings, so callers must keep the order nome, tempo, avatar, link,
     * idApp; a swap still compiles.
     */
    public ZapGruposP(String nome, String tempo, String avatar, String link, String idApp) {
        this.nome = nome;
        this.tempo = tempo;
        this.avatar = avatar;
        this.link = link;
        this.idApp = idApp;
    }

    public String getNome() { return nome; }

    public String getTempo() { return tempo; }

    public String getAvatar() { return avatar; }

    public String getLink() { return link; }

    public String getIdApp() { return idApp; }
}
