/*
 * Decides at open time which explore screen to start. On create, it sets the title and puts the
 * chosen list fragment into R.id.frame_content. The "games" extra decides both the title and the
 * fragment.
 */
package com.app.sample.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.app.sample.recipe.fragment.ExploreFragment;
import com.app.sample.recipe.fragment.ExploreFragmentGames;

import org.telegram.messenger.ApplicationLoader;

/**
 * Hosts the explore list of groups (ExploreFragment) or, with the extra "games", the games list
 * (ExploreFragmentGames).
 */
public class ActivityMain extends AppCompatActivity {

    /** Opens the explore list (of channels when the app is set to them) or the games list. */
    public static void open(Context context, boolean games) {
        // The channel screen is used only for the non-games list. For example, games=false with
        // getZapCanais() true starts ActivityMainCanais, while games=true always starts
        // ActivityMain.
        boolean canais = !games && ApplicationLoader.getInstance().getZapCanais();
        context.startActivity(new Intent(context, canais ? ActivityMainCanais.class : ActivityMain.class)
                .putExtra("games", games));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_explore);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getBooleanExtra("games", false) ? R.string.games_title : R.string.app_name);
        }
        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and its state is kept instead of being replaced by a new one.
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getBooleanExtra("games", false) ? new ExploreFragmentGames() : new ExploreFragment();
            // commitNow runs the transaction before onCreate returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment).commitNow();
        }
    }
}
