/*
 * Activity that saves the chosen gender to the default shared preferences and then replaces itself
 * with the discover map. ZapTinder2 later sends the stored value in its query.
 */
package org.telegram.zapzap.tinder;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.zapzap.ZapMapaDescubra2;

/** First run of the discover map: the user tells their gender ("sexoNovo": H or M), then the map opens. */
public class Form extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zapmapa_form);
        final RadioGroup sexo = (RadioGroup) findViewById(R.id.form_sexo);
        findViewById(R.id.form_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int escolhido = sexo.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when no button is checked; the user then gets
                // a toast, and nothing is saved.
                if (escolhido == -1) {
                    Toast.makeText(Form.this, LocaleController.getString("Z_EscolhaSexo", R.string.Z_EscolhaSexo), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any checked button other than form_homem is stored as M; apply writes in the
                // background.
                PreferenceManager.getDefaultSharedPreferences(Form.this).edit()
                        .putString("sexoNovo", escolhido == R.id.form_homem ? "H" : "M").apply();
                startActivity(new Intent(Form.this, ZapMapaDescubra2.class));
                // Finishing the form keeps the back button from returning to it.
                finish();
            }
        });
    }
}
