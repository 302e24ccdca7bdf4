/*
 * Configures the library's welcome activity with two pages, each made of a drawable, a title and a
 * text, all resolved through LocaleController.
 */
package org.telegram.zapzap.welcome;

import com.stephentuso.welcome.BasicPage;
import com.stephentuso.welcome.WelcomeActivity;
import com.stephentuso.welcome.WelcomeConfiguration;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

/** Slides shown on the first opening of the discover map: what its markers mean, and the radar. */
public class WelcomeMapa extends WelcomeActivity {

    @Override
    protected WelcomeConfiguration configuration() {
        // WelcomeActivity calls this override for its pages, which appear in builder order: the
        // ic_mark_g page first, then the ic_mark_u page.
        return new WelcomeConfiguration.Builder(this)
                .page(new BasicPage(R.drawable.ic_mark_g, LocaleController.getString("Z_AvisaAzul", R.string.Z_AvisaAzul),
                        LocaleController.getString("Z_WelcomeToque", R.string.Z_WelcomeToque)))
                .page(new BasicPage(R.drawable.ic_mark_u, LocaleController.getString("Z_AvisaVerde", R.string.Z_AvisaVerde),
                        LocaleController.getString("Z_WelcomeRadar", R.string.Z_WelcomeRadar)))
                .build();
    }
}
