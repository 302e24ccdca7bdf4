/*
 * Market record of four strings, set once by the constructor.
 */
package org.telegram.zapzap.ganhos;

/**
 * One market item as shown in a list row; its picture is found by its id.
 */
public class DataModelMarket {

    String id;
    String titulo;
    String descricao;
    String link;

    /**
     * All four are strings, in the order id, titulo, descricao, link, so a swap still compiles.
     */
    public DataModelMarket(String id, String titulo, String descricao, String link) {
        this.id = id;
        this.titulo = titulo;
        this.descricao = descricao;
        this.link = link;
    }

    public String getId() { return id; }

    public String getTitulo() { return titulo; }

    public String getDescricao() { return descricao; }

    public String getLink() { return link; }
}
