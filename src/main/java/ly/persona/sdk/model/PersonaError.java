/*
 * Checked exception that carries an integer error code alongside the usual message and cause. The
 * constructors are private, so instances come only from the three static create factories, each
 * storing the code unchanged. The string constants are ready-made messages, and ErrorType lists
 * the intended codes for IntDef lint checks. UnityBridge turns an instance into JSON with
 * errorCode and errorMessage fields, while other throwables get only a message.
 */
package ly.persona.sdk.model;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class PersonaError extends Exception {

    public static final String USE_LOAD_AD = "Use load() first before show()";
    public static final String AD_IS_SHOWING = "Advertise already has been showed";
    public static final String AD_IS_INITIALIZED = "Advertise already has been initialized";
    public static final String AD_IS_LOADING = "This ad is loading now, please wait some while";
    public static final String AD_IS_NOT_SHOWING = "Please show an cached ad in order to load more";
    public static final String NO_APP_ID = "You need to setAppId() first";
    public static final String NO_PLACEMENT_ID = "placementId should not be empty.";
    public static final String NO_OFFERS_APP_ID = "appId should not be empty.";

    public static final String NO_INIT = "You should initialize sdk first.";
    public static final String NO_ADVERTISE = "No ads available now";
    public static final String NO_NETWORK = "No network";
    public static final String NO_TOKEN = "Token is empty";
    public static final String GOOGLE_PLAY_ERROR = "Can't open Google Play";
    public static final String POPULATING_NATIVE_VIEW_ERROR = "Error on populating native view with data set";
    public static final String WHILE_LOADING = "Error while loading";

    /**
     * SOURCE retention means only tools see this annotation; at runtime the code is a plain int
     * and nothing enforces these values.
     */
    @IntDef({ErrorType.WARNING_AD_LOADED, ErrorType.WARNING_INIT,ErrorType.ERROR_INTERNAL , ErrorType.ERROR_INIT, ErrorType.ERROR_NETWORK, ErrorType.ERROR_NO_AD, ErrorType.ERROR_BUSY_AD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorType {

        int WARNING_AD_LOADED = 121;

        int WARNING_INIT = 101;

        int ERROR_INTERNAL = 2;

        int ERROR_INIT = 1;

        int ERROR_NETWORK = 3;

        int ERROR_NO_AD = 4;

        int ERROR_BUSY_AD = 5;
    }

    /**
     * Set in each constructor and never changed afterwards.
     */
    private int mErrorCode;

    public static PersonaError create(int errorCode, String message) {
        return new PersonaError(errorCode, message);
    }

    public static PersonaError create(int errorCode, Throwable cause) {
        return new PersonaError(errorCode, cause);
    }

    public static PersonaError create(int errorCode, String message, Throwable cause) {
        return new PersonaError(errorCode, message, cause);
    }

    private PersonaError(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    /**
     * With only a cause, getMessage falls back to the cause's toString, so UnityBridge's
     * errorMessage is that string; a null cause gives a null message.
     */
    private PersonaError(int errorCode, Throwable cause) {
        super(cause);
        mErrorCode = errorCode;
    }

    private PersonaError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }


    public int getErrorCode() {
        return mErrorCode;
    }
}
