/*
 * Creates the fragment that renders a notification ad inside the ad activity. The ad travels as a
 * Serializable in the fragment's arguments under ARG_AD, put there by create or, through BUILDER,
 * taken from the launching intent's extras. When its view is created, a new AdWebView shows the
 * ad's markup if there is any and otherwise loads the ad by url. Any tapped link is routed to the
 * ad activity's click handling with that url.
 */
package in.ubee.api.ads.notification;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.private_.BaseAdFragment;
import com.nornera.android.ads.private_.NotificationAdvertisement;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.core.util.Validator;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ui.views.AdWebView;

/**
 * The ad activity's page of a notification ad: its own markup, or the page at its html url; a link
 * tapped in it is a click of the ad.
 */
public final class NotificationAdFactory
{
    public static final String ARG_AD = "notification_ad";

    /**
     * Lets the ad activity build this page from its intent extras, which are expected to hold the
     * ad under ARG_AD.
     */
    public static final FragmentBuilder<Fragment> BUILDER = new FragmentBuilder<Fragment>()
    {
        @Override
        public Fragment buildFragment(Activity parent, Bundle extras)
        {
            return create((NotificationAdvertisement) extras.getSerializable(ARG_AD));
        }
    };

    private NotificationAdFactory()
    {
    }

    public static BaseAdFragment create(NotificationAdvertisement ad)
    {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_AD, ad);
        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static class NotificationFragment extends BaseAdFragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Read back from the arguments, which the system keeps when it re-creates the
            // fragment, rather than from a field.
            final NotificationAdvertisement ad = (NotificationAdvertisement) getArguments().getSerializable(ARG_AD);
            AdWebView view = new AdWebView(getActivity());
            view.setAdWebViewClient(new AdWebView.AdListener()
            {
                @Override
                public void onUrlClicked(@NonNull AdWebView adWebView, String url)
                {
                    AdActivity.startActivityToManageAdClick(getActivity(), ad, AdClickUrl.forUrl(ad, url));
                }
            });
            // Inline markup takes priority over the html url; it is loaded with no base URL, as
            // UTF-8 text/html.
            if (!Validator.isNullOrEmpty(ad.getMarkup()))
            {
                view.loadDataWithBaseURL(null, ad.getMarkup(), "text/html", "UTF-8", null);
            }
            else
            {
                // Missing or empty markup: the AdWebView loads the ad's own page instead.
                view.loadUrlAd(ad);
            }
            return view;
        }
    }
}
