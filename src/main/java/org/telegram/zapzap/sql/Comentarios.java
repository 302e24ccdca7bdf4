/*
 * Mutable holder that pairs a message id with a count, both kept as strings, matching one row of
 * the table that DatabaseComent reads and writes.
 */
package org.telegram.zapzap.sql;

public class Comentarios
{
    String _msgid;
    String _qtd;

    public Comentarios() {}
    public Comentarios( String msgid, String qtd)
    {
        this._msgid    = msgid;
        this._qtd      = qtd;
    }

    public String get_msgid() {
        return _msgid;
    }

    public void set_msgid(String nome) {
        this._msgid = nome;
    }

    public String get_qtd() {
        return _qtd;
    }

    public void set_qtd(String qtd) {
        this._qtd = qtd;
    }
}
