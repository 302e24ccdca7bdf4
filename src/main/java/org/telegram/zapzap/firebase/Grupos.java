/*
 * Holds one group record: owner and sender ids, text fields, image strings, an approval value,
 * order and timestamp, each read through its own getter. No code in this class assigns any field,
 * so every value must be set from outside it.
 */
package org.telegram.zapzap.firebase;

public class Grupos {
    private long aprovado;
    private String bandeira;
    private String categoria;
    private String convite;
    private String descricao;
    private String foto;
    private long id_dono;
    private String mensagem;
    private String nome;
    /**
     * qtd is kept as text here, unlike the long qtd in Invites, so any numeric use needs parsing
     * first.
     */
    private String qtd;
    private long sender;
    private String supergrupo;
    private long timestamp;
    /**
     * order and timestamp are both long, so either can serve as a sort key without conversion.
     */
    private long order;
    private String capa;

    public long getAprovado() {
        return aprovado;
    }

    public String getBandeira() {
        return bandeira;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getConvite() {
        return convite;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getFoto() {
        return foto;
    }

    public long getId_dono() {
        return id_dono;
    }

    public String getMensagem() {
        return mensagem;
    }

    public String getNome() {
        return nome;
    }

    public String getQtd() {
        return qtd;
    }

    public long getSender() {
        return sender;
    }

    public String getSupergrupo() {
        return supergrupo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getOrder() {
        return order;
    }

    public String getCapa() {
        return capa;
    }
}
