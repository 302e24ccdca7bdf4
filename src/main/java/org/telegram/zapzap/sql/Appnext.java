/*
 * Mutable holder that pairs a unit string with an integer count, matching one row of the table
 * that DatabaseAppnext reads and writes.
 */
package org.telegram.zapzap.sql;

public class Appnext
{
    String _unit;
    int _qtd;

    public Appnext() {}
    public  Appnext( String unit, int qtd)
    {
        this._unit     = unit;
        this._qtd = qtd;
    }

    public String get_unitd() {
        return _unit;
    }

    public void set_unit(String _unit) {
        this._unit = _unit;
    }

    public int get_qtd() {
        return _qtd;
    }

    public void set_qtd(int _qtd) {
        this._qtd = _qtd;
    }
}
