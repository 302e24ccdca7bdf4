/*
 * Builds the in-app browser fragment. Its arguments hold a list of urls under ARG_URLS, either
 * copied in by create or passed on as the activity's extras by BUILDER. When its view is created,
 * the fragment loads the first valid http url in a plain WebView, or finishes the activity if
 * there is none. The view is kept in a field so that back presses can walk its history before the
 * activity closes.
 */
package in.ubee.private_;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.ads.private_.BaseAdFragment;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad activity's in-app browser: a page that shows the first web url of a click (its links
 * open in the same page); back goes back in its history, then closes.
 */
public final class WebContentFragmentFactory
{
    public static final String ARG_URLS = "urls";

    public static final FragmentBuilder<Fragment> BUILDER = new FragmentBuilder<Fragment>()
    {
        @Override
        public Fragment buildFragment(Activity parent, Bundle extras)
        {
            WebContentFragment fragment = new WebContentFragment();
            fragment.setArguments(extras);
            return fragment;
        }
    };

    private WebContentFragmentFactory()
    {
    }

    public static BaseAdFragment create(List<String> urls)
    {
        Bundle arguments = new Bundle();
        // Copied into an ArrayList because putStringArrayList takes only that type; later changes
        // to the caller's list do not reach the fragment.
        arguments.putStringArrayList(ARG_URLS, new ArrayList<>(urls));
        WebContentFragment fragment = new WebContentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static class WebContentFragment extends BaseAdFragment
    {
        private WebView webView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            webView = new WebView(getActivity());
            // A default WebViewClient makes tapped links load inside this view rather than in an
            // outside browser.
            webView.setWebViewClient(new WebViewClient());
            String url = getUrl();
            if (url != null)
            {
                webView.loadUrl(url);
            }
            else
            {
                // With no usable url the activity finishes, but the empty WebView is still
                // returned as the view.
                finishActivity();
            }
            return webView;
        }

        /** The first http(s) url of the click. */
        public String getUrl()
        {
            // Null arguments and a missing key both give no url; for a list whose first entry
            // fails isValidHttpUrl and whose second passes, the second one is returned.
            List<String> urls = getArguments() != null ? getArguments().getStringArrayList(ARG_URLS) : null;
            if (urls != null)
            {
                for (String url : urls)
                {
                    if (Validator.isValidHttpUrl(url))
                    {
                        return url;
                    }
                }
            }
            return null;
        }

        @Override
        public boolean onBackPressed()
        {
            // Returning true consumes the back press while the page has history; false leaves the
            // press to the default handling.
            if (webView != null && webView.canGoBack())
            {
                webView.goBack();
                return true;
            }
            return false;
        }
    }
}
