/*
 * Holds a video record, read-only through getters: titulo, owner id, view count and an order
 * value.
 */
package org.telegram.zapzap.firebase;

public class Videos {

    /**
     * An int, so the count cannot exceed Integer.MAX_VALUE.
     */
    private int visualizacoes;
    private String titulo;
    private long dono;
    private long order;

    public int getVisualizacoes() {
        return visualizacoes;
    }

    public String getTitulo() {
        return titulo;
    }

    public long getDono() {
        return dono;
    }

    public long getOrder() {
        return order;
    }
}
