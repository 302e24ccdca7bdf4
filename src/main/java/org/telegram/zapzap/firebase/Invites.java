/*
 * Holds one count, qtd, as a long, read-only through getQtd.
 */
package org.telegram.zapzap.firebase;

public class Invites {

    private long qtd;

    public long getQtd() {
        return qtd;
    }
}
