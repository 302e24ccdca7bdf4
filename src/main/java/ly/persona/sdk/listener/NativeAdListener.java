/*
 * Adds native-ad hooks to the no-op listener, also empty; UnityBridge overrides only
 * onNativeDataSetLoaded and onAdFailed.
 */
package ly.persona.sdk.listener;

import java.util.List;

import ly.persona.sdk.NativeAdLayout;
import ly.persona.sdk.model.NativeDataSet;

public class NativeAdListener extends AdListener {

    public void onNativeDataSetLoaded(List<NativeDataSet> dataSetList) {
    }

    public void onNativeAdLayoutPopulated(NativeAdLayout adLayout) {
    }

    public void onImpressionStarted() {
    }

    public void onImpressionFinished() {
    }
}
