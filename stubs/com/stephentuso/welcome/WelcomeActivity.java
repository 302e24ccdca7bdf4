/*
 * Stand-in for the welcome-screen activity (see WelcomeScreenHelper): shows the configured pages one at a
 * time; its button goes to the next page and closes the screen after the last.
 */
package com.stephentuso.welcome;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class WelcomeActivity extends AppCompatActivity {

    private WelcomeConfiguration configuration;
    private int page;
    private ImageView image;
    private TextView title, description;

    protected abstract WelcomeConfiguration configuration();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = configuration();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        image = new ImageView(this);
        title = new TextView(this);
        title.setTextSize(22);
        description = new TextView(this);
        Button next = new Button(this);
        next.setText(android.R.string.ok);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (++page < configuration.pages.size()) {
                    show();
                } else {
                    finish();
                }
            }
        });
        root.addView(image);
        root.addView(title);
        root.addView(description);
        root.addView(next);
        setContentView(root);
        show();
    }

    private void show() {
        BasicPage p = configuration.pages.get(page);
        image.setImageResource(p.drawable);
        title.setText(p.title);
        description.setText(p.description);
    }
}
