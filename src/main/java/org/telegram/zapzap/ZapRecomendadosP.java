/*
 * Immutable record of three strings, fixed by the constructor.
 */
package org.telegram.zapzap;

/**
 * One recommended item: name, description and avatar url.
 */
public class ZapRecomendadosP {
    private String nome, desc, avatar;

    /**
     * The order is nome, desc, avatar; all three are strings, so a swap still compiles.
     */
    public ZapRecomendadosP(String nome, String desc, String avatar) {
        this.nome = nome;
        this.desc = desc;
        this.avatar = avatar;
    }

    public String getNome() { return nome; }

    public String getDesc() { return desc; }

    public String getAvatar() { return avatar; }
}
