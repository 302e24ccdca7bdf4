/*
 * List adapter over the onboarding data's pages, one source tile per entry, with each position
 * used as its item id. New tiles are inflated and set up with the controller once, and recycled
 * tiles are unbound before they bind the next source.
 */
package zen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yandex.zenkit.R;
import com.yandex.zenkit.feed.OnboardingSourceView;

/**
 * The onboarding list: one selectable tile per source of the onboarding data.
 */
public class OnboardingAdapter extends BaseAdapter {
    private final Context context;
    private final FeedController controller;
    private final OnboardingData data;

    public OnboardingAdapter(Context context, FeedController controller, OnboardingData data, CardAnimationHost host) {
        this.context = context;
        this.controller = controller;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Reads the pages list live each time; the adapter keeps no copy of it.
        return data.pages.size();
    }

    @Override
    public OnboardingSourceData getItem(int position) {
        return data.pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view in this list is an OnboardingSourceView, which
        // holds while only this adapter supplies the list's views.
        OnboardingSourceView view = (OnboardingSourceView) convertView;
        if (view == null) {
            view = (OnboardingSourceView) LayoutInflater.from(context).inflate(R.layout.yandex_zen_onboarding_source_view, parent, false);
            view.setupForOnboarding(controller);
        } else {
            // Unbinding clears the previous source from a reused tile before it is bound to
            // another.
            view.unbind();
        }
        view.bind(getItem(position));
        return view;
    }
}
