/*
 * Callback interface that receives a single yes-or-no answer.
 */
package ly.persona.sdk.model;

/** Told whether the user may view another campaign of a placement. */
public interface CanViewCallback {
    void canView(boolean canView);
}
