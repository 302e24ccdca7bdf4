/*
 * Holds an int id and a nome, both read-only through getters.
 */
package org.telegram.zapzap.firebase;

public class Betas {
    private int id;
    private String nome;

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
