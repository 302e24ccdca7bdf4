/*
 * Shows one RecipeZap passed in as a serializable extra: its name, short line and description,
 * plus its picture when the image is an http(s) address loaded by Picasso. The join button closes
 * this screen and hands the item's link to LaunchActivity's link handling. navigate starts the
 * screen with a shared-element transition from the list picture.
 */
package com.app.sample.recipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.sample.recipe.model.RecipeZap;
import com.squareup.picasso.Picasso;

import org.telegram.ui.LaunchActivity;

/**
 * Details of a group or channel of the explore list; the button joins it through the app's link
 * handling.
 */
public class ActivityRecipeDetailsZap extends AppCompatActivity {

    /**
     * Serves both as the extra's key and as the transition name in navigate. For the animation to
     * match, the picture in the details layout needs the same transition name.
     */
    private static final String EXTRA_OBJ = "com.app.sample.recipe.OBJ";

    /** Opens the details of obj, the picture shared from the list's view. */
    public static void navigate(Activity activity, View transitionImage, RecipeZap obj) {
        Intent intent = new Intent(activity, ActivityRecipeDetailsZap.class).putExtra(EXTRA_OBJ, obj);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionImage, EXTRA_OBJ);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_details);
        // Only the non-transient fields are read here; category is transient and this screen never
        // uses it.
        final RecipeZap obj = (RecipeZap) getIntent().getSerializableExtra(EXTRA_OBJ);
        ((TextView) findViewById(R.id.name)).setText(obj.getName());
        ((TextView) findViewById(R.id.duration)).setText(obj.getDuration());
        ((TextView) findViewById(R.id.description)).setText(obj.getDescription());
        // An image without an http prefix is skipped, and the layout's own picture stays.
        if (!TextUtils.isEmpty(obj.getImage()) && obj.getImage().startsWith("http")) {
            Picasso.with(this).load(obj.getImage()).into((ImageView) findViewById(R.id.image));
        }
        findViewById(R.id.bt_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs first, so the details screen is already closing when the link is
                // handed on.
                finish();
                // Only the link carries data; every other argument is null, false or 0.
                LaunchActivity.getInstance().runLinkRequest(null, obj.getLink(), null, null, null, null, false, 0, null, 0);
            }
        });
    }
}
