/*
 * Makes a fragment with no view that performs a click inside the ad activity. create stores the ad
 * and the click url as Serializables in the arguments. In onCreate the fragment reads them back,
 * gets a handler from the AdClickHandler factory, performs the click, and then finishes the
 * activity on every path.
 */
package in.ubee.private_;

import android.os.Bundle;

import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.private_.AdClickHandler;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.BaseAdFragment;

/**
 * The ad activity's page for a click that the app reports (custom and native ads): it hands the
 * click to the ad's click handler once and closes.
 */
public final class ManageAdClickFragmentFactory
{
    static final String ARG_AD = "ad";

    static final String ARG_CLICK = "click";

    private ManageAdClickFragmentFactory()
    {
    }

    public static BaseAdFragment create(Advertisement ad, AdClickUrl click)
    {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_AD, ad);
        arguments.putSerializable(ARG_CLICK, click);
        ManageAdClickFragment fragment = new ManageAdClickFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static class ManageAdClickFragment extends BaseAdFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // When the fragment is re-created, the state bundle is non-null, so the click is not
            // performed a second time.
            if (savedInstanceState == null)
            {
                try
                {
                    Advertisement ad = (Advertisement) getArguments().getSerializable(ARG_AD);
                    AdClickUrl click = (AdClickUrl) getArguments().getSerializable(ARG_CLICK);
                    AdClickHandler.getFactory().create(ad, click).performClick(getActivity());
                }
                catch (Throwable t)
                {
                    notifyCriticalError("ManageAdClickFragment", t);
                }
            }
            // Runs whether the click ran, failed or was skipped on re-creation, so this page never
            // stays on screen.
            finishActivity();
        }
    }
}
