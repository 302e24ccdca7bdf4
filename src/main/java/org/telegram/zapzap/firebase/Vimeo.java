/*
 * Holds a link with a user id and a timestamp, all read-only; getTimesStamp returns timeStamp.
 */
package org.telegram.zapzap.firebase;

public class Vimeo {

    private String id_usuario;
    private String link;
    private long timeStamp;

    public String getIDUsuario() {
        return id_usuario;
    }

    public String getLink() {
        return link;
    }

    public long getTimesStamp() {
        return timeStamp;
    }
}
