/*
 * Immutable channel record: the constructor fixes all six values, and only getters expose them, so
 * a row's data can't change after it is built.
 */
package org.telegram.zapzap;

/**
 * One channel as its list rows show it; aovivo above 0 marks a channel that is live now, and an
 * idApp of "0" one that the user can't remove.
 */
public class ZapCanaisP {
    private String nome, tempo, avatar, link, idApp;
    private int aovivo;

    /**
     * Arguments go in field order, and five of them are strings, so swapped arguments still
     * compile.
     */
    public ZapCanaisP(String nome, String tempo, String avatar, String link, String idApp, int aovivo) {
        this.nome = nome;
        this.tempo = tempo;
        this.avatar = avatar;
        this.link = link;
        this.idApp = idApp;
        this.aovivo = aovivo;
    }

    public String getNome() { return nome; }

    public String getTempo() { return tempo; }

    public String getAvatar() { return avatar; }

    public String getLink() { return link; }

    public String getIdApp() { return idApp; }

    public int getAovivo() { return aovivo; }
}
