/*
 * Immutable post record, built by ZapMuralNovo4.mostra from the local copy and read by the row
 * adapter through its getters.
 */
package org.telegram.zapzap;

/**
 * One wall post as a row shows it: author, age, text, avatar and attached picture.
 */
public class ZapMuralP {

    private final String nome;
    private final String tempo;
    private final String msg;
    /**
     * The wall always passes an empty string here.
     */
    private final String avatar;
    /**
     * Full picture URL, or an empty string when the post has none.
     */
    private final String imagem;

    public ZapMuralP(String nome, String tempo, String msg, String avatar, String imagem) {
        this.nome = nome;
        this.tempo = tempo;
        this.msg = msg;
        this.avatar = avatar;
        this.imagem = imagem;
    }

    public String getNome() {
        return nome;
    }

    public String getTempo() {
        return tempo;
    }

    public String getMsg() {
        return msg;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getImagem() {
        return imagem;
    }
}
