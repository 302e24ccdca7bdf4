/*
 * Holds the five string values id, titulo, total, impressoes and cliques for one DataModelCupom
 * entry, set in the constructor and returned unchanged by getters. The fields are package-private
 * and not final, so code in the same package can still change them.
 */
package org.telegram.zapzap.ganhos;

public class DataModelCupom {

    String id;
    String titulo;
    String total;
    String impressoes;
    String cliques;

    public DataModelCupom(String id, String titulo, String total, String impressoes, String cliques) {
        this.id = id;
        this.titulo = titulo;
        this.total = total;
        this.impressoes = impressoes;
        this.cliques = cliques;
    }

    public String getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getTotal() {
        return total;
    }

    public String getImpressoes() {
        return impressoes;
    }

    public String getCliques() {
        return cliques;
    }
}
