/*
 * Abstract base over the platform orientation listener; subclasses must supply
 * onOrientationChanged, which OrientationEventListener declares abstract.
 */
package zen;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Hears the device turn; enable() starts listening and disable() stops.
 */
public abstract class OrientationListener extends OrientationEventListener {
    protected OrientationListener(Context context) {
        super(context);
    }
}
