package ly.persona.sdk.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A Field annotation which provides constants for each Json field name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Field {

    /**
     * These keys name the fields that setConfig reads from the Unity JSON, so they must match what
     * Unity sends.
     */
    String APP_ID           = "appId";
    String PLACEMENT_ID     = "placementId";
    String DATE_OF_BIRTH    = "dateOfBirth";
    String GENDER           = "gender";
    String AGE              = "age";
    String USER_ID          = "userId";
}
