/*
 * Shows a sequence of slides, numbered 1 to 28, in one ImageView, loading each as a JPEG from the
 * Variaveis.AWS_URL_PRIVATEHOST host through Picasso. contador holds the current slide number. The
 * forward and back buttons change it, call muda, and then toggle their own visibility so that back
 * is hidden on slide 1 and forward on slide 28, which keeps contador within that range. The close
 * button finishes the activity.
 */
package org.telegram.zapzap.go;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelbenix.zapzap.R;
import com.squareup.picasso.Picasso;

import org.telegram.messenger.FileLog;
import org.telegram.zapzap.Variaveis;

public class ZapSlides extends AppCompatActivity {

    ImageView slide;
    Button frente,tras,close;
    /**
     * Starts at 1, which is why tras is hidden before the first slide loads.
     */
    int contador=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zapslides);

        slide = (ImageView) findViewById(R.id.slide);
        frente = (Button) findViewById(R.id.frente);
        tras = (Button) findViewById(R.id.tras);
        tras.setVisibility(View.GONE);
        close = (Button) findViewById(R.id.close_slides);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        muda(contador);


        tras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contador=contador-1;
                FileLog.e("SLIDE",String.valueOf(contador));
                muda(contador);
                // Visibility is updated after the load: on the first slide back is hidden, and any
                // slide below 28 makes forward visible again.
                if(contador==1)
                    tras.setVisibility(View.GONE);
                if(contador<28)
                    frente.setVisibility(View.VISIBLE);
            }
        });

        frente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contador=contador+1;
                FileLog.e("SLIDE",String.valueOf(contador));
                muda(contador);
                // Reaching slide 28 hides forward, and any slide above 1 shows back again.
                if(contador==28)
                    frente.setVisibility(View.GONE);
                if(contador>1)
                    tras.setVisibility(View.VISIBLE);
            }
        });
    }

    public void muda(int cont) {
        String foto;
        // Zero-pads to two digits, so 7 becomes "07" and 12 stays "12".
        if (cont < 10)
            foto = "0" + String.valueOf(cont);
        else
            foto = String.valueOf(cont);
        FileLog.e("SLIDE", "https://" + Variaveis.AWS_URL_PRIVATEHOST + "/slides/" + foto + ".jpg");
        Picasso.with(this).load("https://" + Variaveis.AWS_URL_PRIVATEHOST + "/slides/" + foto + ".jpg").into(slide);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
