/*
 * Thin wrappers over android.os.Trace. end ignores its name and closes the innermost open section
 * on the calling thread, so calls must pair.
 */
package zen;

/**
 * A section of the system trace.
 */
public final class Trace {
    private Trace() {}

    public static void begin(String name) {
        android.os.Trace.beginSection(name);
    }

    public static void end(String name) {
        android.os.Trace.endSection();
    }
}
