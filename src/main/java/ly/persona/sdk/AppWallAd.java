/*
 * Keeps one app wall ad per placement id. Each ad fetches an AppWall entity (HTML plus an
 * impression id) from AdManager's client and then starts AppWallActivity. show() only calls
 * load(), so loading and displaying are one flow. First, state is checked on the caller's thread.
 * Then, on a background task, network and manager setup are checked and the entity is fetched.
 * Finally, three runnables are posted to the main thread in order: start notification, load
 * result, activity launch. The activity finds the same instance through get, using the placement
 * id passed in the intent. Static dispose removes an instance from the registry unless it is
 * currently showing.
 */
package ly.persona.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ly.persona.sdk.util.TaskRunner;
import ly.persona.sdk.listener.AdListener;
import ly.persona.sdk.model.PersonaError;

/**
 * App wall advertise
 */
public class AppWallAd extends AdBase<AppWallAd, AdListener> {
  public static final String TAG = "AppWallAd";

  /**
   * Keyed by placement id, with a null id stored under "". Entries stay until static dispose
   * removes them.
   */
  private static final Map<String, AppWallAd> instances = new HashMap<>();

  @VisibleForTesting
  protected AppWall mAppWall;

  /**
   * Gets the instance of AppWallAd for selected ad placement
   *
   * @param placementId id of ad placement
   * @return handler for loading the app wall advertise
   */
  public static AppWallAd get(@NonNull final String placementId) {
    AppWallAd localInstance = null;
    // A null id shares the "" instance, whose load always fails with "placementId should not be
    // empty."
    final String id = placementId != null ? placementId : "";
    if (instances.containsKey(id)) {
      localInstance = instances.get(id);
    }
    if (localInstance == null) {
      // The map is checked again under the lock, so a caller that waited for the lock reuses an
      // instance that another caller has just created under it.
      synchronized (PopupOfferAd.class) {
        if (instances.containsKey(id)) {
          localInstance = instances.get(id);
        }
        if (localInstance == null) {
          localInstance = new AppWallAd();
          localInstance.setAdId(id);
          instances.put(id, localInstance);
        }
      }
    }
    return localInstance;
  }

  @VisibleForTesting
  protected AppWallAd() {
  }

  @Override
  protected void load() {
    // The checks run in this order, and only the first failing one is reported: SDK initialized
    // (1), id present (1), not already loading (5), not showing (5).
    if (!Personaly.isInitialized()) {
      onFailed(PersonaError.create(1, "You should initialize sdk first."));
    } else if (TextUtils.isEmpty(getAdId())) {
      onFailed(PersonaError.create(1, "placementId should not be empty."));
    } else if (isLoading()) {
      onFailed(PersonaError.create(5, "This ad is loading now, please wait some while"));
    } else if (isShowing()) {
      onFailed(PersonaError.create(5, "Advertise already has been showed"));
    } else {
      // The task name "APP_WALL" is the one that dispose cancels.
      TaskRunner.execute(new TaskRunner.BackgroundTask("APP_WALL", 0, "") {
        @Override
        public void doWork() {
          try {
            if (!NetworkChecker.isConnected(Personaly.getContext())) {
              onFailed(PersonaError.create(3, "No network"));
            } else {
              if (!AdManager.getInstance().isInitialized()) {
                onFailed(PersonaError.create(1, "You should initialize sdk first."));
              } else {
                // Posts to the main looper run in posting order: start notification, then the
                // result read from isLoaded(), then launchActivity().
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    AdListener adListener = getListener();
                    if (adListener != null) {
                      adListener.onAdStartLoading();
                    }
                  }
                });
                loadAppWall();
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    AdListener adListener = getListener();
                    if (adListener != null) {
                      if (isLoaded()) {
                        adListener.onAdLoaded();
                      } else {
                        // A failed load is reported as a plain RuntimeException rather than a
                        // PersonaError, and launchActivity is still posted afterwards.
                        adListener.onAdFailed(new RuntimeException("No ads available now"));
                      }
                    }
                  }
                });
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    launchActivity();
                  }
                });
              }
            }
          } catch (final Throwable e) {
            // Any Throwable from the background work, including from the fetch, becomes error code
            // 2.
            onFailed(PersonaError.create(2, "loadAd", e));
          }
        }
      });
    }
  }

  private void loadAppWall() {
    new LoadTask<AppWall>() {
      @Override
      void onStart() {
        setLoading(true);
        // Clearing the old entity means getHtml and getImpressionId return null during a reload,
        // and shouldRetry is true on the first check.
        mAppWall = null;
      }

      @Override
      boolean shouldRetry() {
        return mAppWall == null;
      }

      @Override
      void attempt() {
        mAppWall = AdManager.getInstance().client.getAppWall(getAdId());
        final String msg = mAppWall == null ? "AppWall is empty" : "Got AppWall entity";
        logTest(msg);
      }

      @Override
      void onFinish() {
        setLoading(false);
        // Loaded means only that some entity was fetched; its HTML is not checked here.
        setLoaded(mAppWall != null);
        final String msg = isLoaded() ? "AppWall caching is finished" : "AppWall caching failed";
        logTest(msg);
      }
    }.execute(3);
  }

  private void launchActivity() {
    // The state is checked again at launch time. A failing check goes to onFailed, and the ad is
    // then reported as unavailable with code 4.
    if (!NetworkChecker.isConnected(Personaly.getContext())) {
      onFailed(PersonaError.create(3, "No network"));
    } else if (TextUtils.isEmpty(getAdId())) {
      onFailed(PersonaError.create(1, "placementId should not be empty."));
    } else if (isShowing()) {
      onFailed(PersonaError.create(5, "Advertise already has been showed"));
    } else if (!isReady()) {
      onFailed(PersonaError.create(4, "No ads available now"));
    } else {
      final Intent intent = new Intent(Personaly.getContext(), AppWallActivity.class);
      // Lets startActivity work from a context that is not an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // AppWallActivity reads this extra and calls get with it, so it receives this same instance.
      intent.putExtra("AppWallAd", getAdId());
      Logger2.debug("Starting AppWall activity");
      Personaly.getContext().startActivity(intent);
    }
  }

  @Override
  final String getHtml() {
    return mAppWall == null ? null : mAppWall.html;
  }

  @Override
  public void show() {
    // A successful load launches the activity itself, so show() needs no separate step.
    load();
  }

  @Override
  public boolean isReady() {
    // Adds a non-empty placement id to the base readiness rule.
    return super.isReady() && !TextUtils.isEmpty(getAdId());
  }

  @Override
  protected void dispose() {
    // The background task is cancelled before the base state and the entity are cleared. Any
    // Throwable is printed and swallowed, so dispose never throws.
    try {
      logTest("Clear AppWall cache");
      TaskRunner.cancel("APP_WALL", true);
      super.dispose();
      mAppWall = null;
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  String getImpressionId() {
    return mAppWall == null ? null : mAppWall.impressionId;
  }

  /**
   * Disposes AppWallAd for selected ad placement
   *
   * @param placementId id of ad placement
   */
  public static void dispose(@NonNull final String placementId) {
    // A null or empty id, an unknown id, or an ad that is showing leaves the registry unchanged.
    if (!TextUtils.isEmpty(placementId)) {
      AppWallAd ad = null;
      final String id = placementId;
      if (instances.containsKey(id)) {
        ad = instances.get(id);
      }
      if (ad != null) {
        if (!ad.isShowing()) {
          ad.dispose();
          instances.remove(id);
          Logger2.log(TAG, "disposed");
        }
      }
    }
  }
}
