package org.telegram.zapzap.go;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * ZapWorld, where a user finds an affiliate nearby: the app's discovery map of users
 * (org.telegram.zapzap.ZapMapaDescubra2, showing users), opened in its place. The extra somenteAfiliados asks
 * for affiliates only.
 */
public class ZapMapaAfiliados extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mapa = new Intent().setClassName(this, "org.telegram.zapzap.ZapMapaDescubra2");
        mapa.putExtra("usuarios", true);
        mapa.putExtra("grupos", true); // the discover map loads the people only with this flag
        mapa.putExtra("somenteAfiliados", getIntent().getBooleanExtra("somenteAfiliados", false));
        startActivity(mapa);
        finish();
    }
}
