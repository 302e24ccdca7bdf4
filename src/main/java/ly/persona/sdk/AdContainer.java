/*
 * Base of every placement: it holds the id, the listener and three volatile flags that subclasses
 * and BaseActivity set. Subclasses supply load and show, and may override getHtml,
 * getImpressionId, getServerParams and the reward and start hooks, which do nothing here. Reports
 * run as TaskRunner background tasks through AdManager's ApiClient, tagged with this placement's
 * id and getServerParams.
 */
package ly.persona.sdk;

import android.os.Handler;
import android.os.Looper;

import ly.persona.sdk.listener.AdListener;

/**
 * One ad placement: its id, listener and load/show state. Failures go to the listener on the main
 * thread.
 */
public abstract class AdContainer<T extends AdContainer, L extends AdListener> {

    private String adId;
    private L listener;
    /**
     * Volatile, so a flag written on one thread is seen by reads on another.
     */
    private volatile boolean loading, loaded, showing;

    void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public L getListener() {
        return listener;
    }

    @SuppressWarnings("unchecked")
    public T setListener(L listener) {
        this.listener = listener;
        return (T) this;
    }

    protected abstract void load();

    protected abstract void show();

    String getHtml() {
        return null;
    }

    String getImpressionId() {
        return null;
    }

    public boolean isReady() {
        // Being loaded is not enough; the SDK must also be initialized.
        return Personaly.isInitialized() && isLoaded();
    }

    public boolean isLoading() {
        return loading;
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isShowing() {
        return showing;
    }

    void setShowing(boolean showing) {
        this.showing = showing;
    }

    void onFailed(final Throwable error) {
        Logger2.error("onFailed " + adId, error);
        // The error is logged at once, but the listener runs on the main looper. The listener
        // field is read only when the post runs, so if dispose clears it in between, nothing is
        // called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(error);
                }
            }
        });
    }

    protected void justRewardUser() {
    }

    void postOnStartPerformed() {
    }

    protected void onActivityStarted() {
        setShowing(true);
    }

    protected void onActivityFinished() {
        setShowing(false);
    }

    /**
     * Drops the listener and resets all three flags, so the placement reads as not loading, not
     * loaded and not showing.
     */
    protected void dispose() {
        listener = null;
        loading = loaded = showing = false;
    }

    void logTest(String message) {
        Logger2.debug(getClass().getSimpleName(), message);
    }

    public void reportImpressionStarted(String impressionId) {
        report("IMPRESSIONS_STARTED", "impression", impressionId, null);
    }

    public void reportAdClicked(String impressionId) {
        report("IMPRESSIONS_CLICK", "click", impressionId, null);
    }

    /**
     * Also sends adId as the id of the clicked ad; the one-argument form sends null there.
     */
    public void reportAdClicked(String adId, String impressionId) {
        report("IMPRESSIONS_CLICK", "click", impressionId, adId);
    }

    public void reportImpressionFinished(String impressionId) {
        report("IMPRESSIONS_FINISHED", "finished", impressionId, null);
    }

    /**
     * Runs as a TaskRunner background task because ApiClient makes a blocking HTTP call; the tag
     * names the task, for example IMPRESSIONS_CLICK for a click.
     */
    void report(String tag, final String event, final String impressionId, final String clickedAdId) {
        ly.persona.sdk.util.TaskRunner.execute(new ly.persona.sdk.util.TaskRunner.BackgroundTask(tag, 0, "") {
            @Override
            public void doWork() {
                AdManager.getInstance().client.report(event, getAdId(), impressionId, clickedAdId, getServerParams());
            }
        });
    }

    /**
     * Null means no extra params; AdBase overrides this with the map the app set.
     */
    java.util.Map<String, String> getServerParams() {
        return null;
    }
}
