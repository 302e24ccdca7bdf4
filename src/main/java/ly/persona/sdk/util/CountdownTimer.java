/*
 * Counts down on the main looper: start runs the set duration, each tick recomputes the time left
 * from elapsedRealtime and calls onTick, and onFinish comes once it reaches zero. pause stores the
 * remainder and resume restarts from it.
 */
package ly.persona.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread that ticks each second and can be paused and resumed.
 */
public abstract class CountdownTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long duration, left, endAt;
    private boolean running, paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Reading the clock, not subtracting 1000, keeps the count right when the handler runs
            // late.
            left = endAt - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                onFinish();
            } else {
                onTick(left);
                // The last wait is shortened: with 2500 ms, onTick gets 2500, 1500 and 500, then
                // onFinish follows 500 ms later.
                handler.postDelayed(this, Math.min(1000, left));
            }
        }
    };

    public abstract void onTick(long millisLeft);

    public abstract void onFinish();

    public void setDuration(long millis) {
        duration = millis;
    }

    public void start() {
        paused = false;
        run(duration);
    }

    private void run(long millis) {
        // Removing pending ticks first keeps a restart from running two tick chains.
        handler.removeCallbacks(tick);
        endAt = SystemClock.elapsedRealtime() + millis;
        running = true;
        handler.post(tick);
    }

    public void pause() {
        // Only a running timer can be paused; the remainder stored here is what resume counts
        // down.
        if (running) {
            handler.removeCallbacks(tick);
            left = endAt - SystemClock.elapsedRealtime();
            running = false;
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            run(left);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        // Clearing paused too means a later resume does nothing.
        running = paused = false;
    }
}
