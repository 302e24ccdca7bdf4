/*
 * Binds a list of native ad data sets to parallax card rows. Each bind loads the ad image into the
 * parallax background, fills name, description and rating, and reports an impression start for
 * that ad. A tap on the card reports a click and opens the app's store page. ViewHolder looks up
 * the row's views once and tells the parallax base class which view scrolls.
 */
package org.telegram.zapzap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbenix.zapzap.R;
import com.squareup.picasso.Picasso;
import com.yayandroid.parallaxrecyclerview.ParallaxViewHolder;

import java.util.List;

import ly.persona.sdk.NativeAd;
import ly.persona.sdk.model.NativeDataSet;

public class TestRecyclerAdapterPersona extends RecyclerView.Adapter<TestRecyclerAdapterPersona.ViewHolder> {

    String TAG = "APPWALL";
    private List<NativeDataSet> dataSets;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The list is kept as given, so getItemCount follows its size.
     */
    public TestRecyclerAdapterPersona(Context context, List<NativeDataSet> dataSets) {
        this.dataSets = dataSets;
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Picasso loads the image asynchronously into the row's parallax image view.
        Picasso.with(context).load(dataSets.get(position).getImageUrl()).into(viewHolder.getBackgroundImage());
        viewHolder.getTextView().setText(dataSets.get(position).getAppName());
        viewHolder.getTextViewDesc().setText(dataSets.get(position).getAppDescription());
        // rat starts at 0 so that if getRating throws, the rating bar is hidden; e.g. 4.5 is
        // shown, while 0 or a negative value sets GONE.
        float rat = 0f;

        try{
        rat = dataSets.get(position).getRating();
        } catch(Exception e){

        }

        if(rat > 0f){
            viewHolder.getRating().setRating(rat);
        } else{
            viewHolder.getRating().setVisibility(View.GONE);

        }
        // In a RatingBar's progress LayerDrawable, layer 2 is the filled-star progress layer, so
        // only the filled stars are tinted white.
        LayerDrawable res = (LayerDrawable) viewHolder.getRating().getProgressDrawable();
        Drawable drawable = res.getDrawable(2);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        final String impressionId = dataSets.get(position).getImpressionId();
        final NativeAd ad = NativeAd.get("YOUR_PERSONA_AD_ID");

        // This runs on every bind, so a row scrolled off and back reports its impression again.
        ad.reportImpressionStarted(impressionId);

        viewHolder.getAnuncio().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported with the same impression id as the impression start before
                // the store page opens; position is the one captured at bind time.
                ad.reportAdClicked(impressionId);
                ad.openGooglePlayById(dataSets.get(position).getAppId());
            }
        });


        viewHolder.getBackgroundImage().reuse();
    }

    @Override
    public int getItemCount() {
        return dataSets.size();
    }

    /**
     * Views are found once per inflated row and reused for every later bind of that holder.
     */
    public static class ViewHolder extends ParallaxViewHolder {
        private final TextView textView;
        private final TextView textDesc;
        private final RatingBar ads_rat;
        private final RelativeLayout anuncio;

        public ViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.label);
            // The description view id comes from the com.appnext R class rather than the app's own
            // R.
            textDesc = (TextView) v.findViewById(com.appnext.R.id.desc);
            ads_rat = (RatingBar) v.findViewById(R.id.ads_rat);
            anuncio = (RelativeLayout) v.findViewById(R.id.anuncio);
        }

        /**
         * The parallax base class uses this id to find the image that shifts while the list
         * scrolls.
         */
        @Override
        public int getParallaxImageId() {
            return R.id.backgroundImage;
        }

        public TextView getTextView() {
            return textView;
        }

        public TextView getTextViewDesc (){
            return textDesc;
        }
        public RatingBar getRating(){
            return ads_rat;
        }
        public RelativeLayout getAnuncio(){
            return anuncio;
        }
    }
}
