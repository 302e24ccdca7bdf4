/*
 * Measures time with SystemClock.elapsedRealtime, which keeps counting through deep sleep and does
 * not jump with wall-clock changes. start() must run first because it sets both the total mark and
 * the step mark. Each step logs the gap since the previous step and then moves the step mark,
 * while stop logs the whole time since start.
 */
package zen;

import android.os.SystemClock;

/**
 * Times a piece of the feed's setup and logs each named step with the milliseconds it took.
 */
public class TimingTrace {
    private final String name;
    private final Logger2 logger;
    private long start;
    private long last;

    /**
     * The long argument is not read; this trace logs to FeedController.logger.
     */
    public TimingTrace(String name, long unused) {
        this(name, FeedController.logger);
    }

    public TimingTrace(String name, Logger2 logger) {
        this.name = name;
        this.logger = logger;
    }

    public void start() {
        start = last = SystemClock.elapsedRealtime();
    }

    public void step(String step) {
        long now = SystemClock.elapsedRealtime();
        // For example, steps at 100 ms and 250 ms after start log 100 ms and then 150 ms.
        logger.log(name + " " + step + ": " + (now - last) + " ms");
        last = now;
    }

    public void addSplit(String step) {
        step(step);
    }

    public void stop() {
        logger.log(name + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
    }

    public void finish() {
        stop();
    }
}
