/*
 * Plain activity that only inflates the zapmoneytab1 layout and adds no behaviour of its own.
 */
package org.telegram.zapzap;

import android.app.Activity;
import android.os.Bundle;

import org.telegram.messenger.R;

public class ZapMoneyTab1 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zapmoneytab1);
    }

}
