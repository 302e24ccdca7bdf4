/*
 * Holds a message with a long id; the id getter is named getID.
 */
package org.telegram.zapzap.firebase;

public class Push {


    private long id;
    private String mensagem;

    public long getID() {
        return id;
    }
    public String getMensagem() {
        return mensagem;
    }
}
