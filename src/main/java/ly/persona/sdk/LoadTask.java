/*
 * Skeleton for a retrying load: execute calls the subclass hooks in a fixed order on the calling
 * thread and keeps one result shared across attempts.
 */
package ly.persona.sdk;

/**
 * Runs a load on the calling thread: onStart, then attempt while shouldRetry (at most the given
 * number of times), then onFinish. An attempt may keep what it fetched with setResult, so a retry
 * reuses it.
 */
abstract class LoadTask<T> {

    boolean succeeded;
    private T result;

    abstract void onStart();

    abstract boolean shouldRetry();

    abstract void attempt();

    abstract void onFinish();

    T getResult() {
        return result;
    }

    void setResult(T result) {
        this.result = result;
    }

    void execute(int attempts) {
        onStart();
        try {
            // shouldRetry is checked before each attempt, so with attempts 3 and shouldRetry false
            // after the second try, attempt runs twice; a runtime exception from attempt is logged
            // and still uses up that attempt.
            for (int i = 0; i < attempts && shouldRetry(); i++) {
                try {
                    attempt();
                } catch (RuntimeException e) {
                    Logger2.error("load attempt " + i, e);
                }
            }
        } finally {
            // onFinish also runs when shouldRetry throws or an Error escapes an attempt.
            onFinish();
        }
    }
}
