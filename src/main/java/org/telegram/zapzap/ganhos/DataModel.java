/*
 * Earnings record whose fields are set once by the constructor; CustomAdapter reads the name, the
 * three amounts and isChannel to draw a row.
 */
package org.telegram.zapzap.ganhos;

/**
 * The earnings of one of the user's groups or channels as shown in a list row; the message is the row's
 * feature: a link to open, or a text to show.
 */
public class DataModel {

    String id_app;
    String nome;
    String bitcoins;
    String ganhos;
    String msg;
    boolean isChannel;
    String ganhos_pagos;

    /**
     * Parameter order matters: bitcoins comes before ganhos and ganhos_pagos comes last, and all
     * three are strings, so swapped arguments still compile.
     */
    public DataModel(String id_app, String nome, String bitcoins, String ganhos, String msg, boolean isChannel, String ganhos_pagos) {
        this.id_app = id_app;
        this.nome = nome;
        this.bitcoins = bitcoins;
        this.ganhos = ganhos;
        this.msg = msg;
        this.isChannel = isChannel;
        this.ganhos_pagos = ganhos_pagos;
    }

    public String getNome() { return nome; }

    public String getBitcoins() { return bitcoins; }

    public String getGanhos() { return ganhos; }

    public String getGanhosPagos() { return ganhos_pagos; }

    public boolean isChannel() { return isChannel; }

    /**
     * Returns msg under the name the rows use.
     */
    public String getFeature() { return msg; }
}
