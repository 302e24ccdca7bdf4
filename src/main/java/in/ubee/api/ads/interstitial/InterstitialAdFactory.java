/*
 * Builds the fragment that shows the interstitial ad held by the AdLoader singleton. When its view
 * is created it takes that ad's web view, detaches it from any old parent, and wraps it in a
 * full-size translucent frame with an inflated close button on top. Tapped links start the ad
 * activity's click handling and report that the ad left the app; the close button finishes the
 * activity. The ad is told it opened once the layout is built, and told it closed when the
 * fragment is destroyed.
 */
package in.ubee.api.ads.interstitial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.private_.BaseAdFragment;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.ui.views.AdWebView;

/**
 * The ad activity's page of a loaded interstitial: its web view, with a close button. A link
 * tapped in the ad is a click (the ad leaves the app); close or back closes it.
 */
public final class InterstitialAdFactory
{
    private InterstitialAdFactory()
    {
    }

    /**
     * Returns a fragment with no arguments; the ad is looked up from AdLoader only when its view
     * is created.
     */
    public static BaseAdFragment create()
    {
        return new InterstitialFragment();
    }

    public static class InterstitialFragment extends BaseAdFragment
    {
        /**
         * Set in onCreateView and read again by the click listener and by onDestroy; it stays null
         * when no interstitial was loaded.
         */
        private InterstitialAd ad;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            ad = AdLoader.getInstance().getInterstitialAd();
            // Without a loaded ad whose content is an AdWebView there is nothing to show, so the
            // activity is finished and no view is returned.
            if (ad == null || !(ad.getContent() instanceof AdWebView))
            {
                finishActivity();
                return null;
            }
            AdWebView webView = (AdWebView) ad.getContent();
            // A view can have only one parent, so a web view still attached from an earlier show
            // must be removed first, or addView below throws.
            if (webView.getParent() != null)
            {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.setAdWebViewClient(new AdWebView.AdListener()
            {
                @Override
                public void onUrlClicked(AdWebView adWebView, String url)
                {
                    // The tapped url goes to the ad activity's click flow first; only then does
                    // the ad report leaving the app.
                    AdActivity.startActivityToManageAdClick(getActivity(), adWebView.getAd(), AdClickUrl.forUrl(adWebView.getAd(), url));
                    ad.notifyOnAdLeftApplication();
                }
            });
            FrameLayout layout = new FrameLayout(getActivity());
            layout.setBackgroundResource(R.color.ilm_black_translucent);
            layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View close = inflater.inflate(R.layout.ilm_close_button, layout, false);
            close.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finishActivity();
                }
            });
            layout.addView(close);
            // Reached only after the layout is complete, never on the early-finish path above.
            ad.notifyOnAdOpened();
            return layout;
        }

        @Override
        public void onDestroy()
        {
            if (ad != null)
            {
                // Reports the close for the ad that onCreateView picked up.
                ad.notifyOnAdClosed();
            }
            super.onDestroy();
        }
    }
}
