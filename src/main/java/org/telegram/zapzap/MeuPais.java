/*
 * Creating one has no effect: the constructor ignores its Context and stores nothing.
 */
package org.telegram.zapzap;

import android.content.Context;

/** The user's country ("meu país"): the screens create one in a field and read nothing from it. */
public class MeuPais {

    public MeuPais(Context context) {
    }
}
