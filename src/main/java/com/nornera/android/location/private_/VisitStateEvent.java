/*
 * Event carrying an integer state and the current and previous OutdoorFingerprint, all three set
 * once in the constructor. equals and hashCode use all three fields, null fingerprints included,
 * while only the state and the current fingerprint have getters.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

public class VisitStateEvent implements LocationEvent {

    private int state;
    private OutdoorFingerprint currentFingerprint;
    private OutdoorFingerprint previousFingerprint;

    public VisitStateEvent(int state, OutdoorFingerprint currentFingerprint,
                           OutdoorFingerprint previousFingerprint) {
        this.state = state;
        this.currentFingerprint = currentFingerprint;
        this.previousFingerprint = previousFingerprint;
    }

    public int getState() {
        return state;
    }

    public OutdoorFingerprint getCurrentFingerprint() {
        return currentFingerprint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VisitStateEvent that = (VisitStateEvent) o;

        // A null fingerprint matches only null, so two events with the same state differ if one
        // lacks a fingerprint the other has. The previous fingerprint counts here even though it
        // cannot be read from outside.
        return state == that.state
                && (currentFingerprint != null ? currentFingerprint.equals(that.currentFingerprint) : that.currentFingerprint == null)
                && (previousFingerprint != null ? previousFingerprint.equals(that.previousFingerprint) : that.previousFingerprint == null);
    }

    @Override
    public int hashCode() {
        int result = state;
        result = 31 * result + (currentFingerprint != null ? currentFingerprint.hashCode() : 0);
        result = 31 * result + (previousFingerprint != null ? previousFingerprint.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MovingStateUpdateEvent{" +
                "state=" + state +
                ", currentFingerprint=" + currentFingerprint +
                ", previousFingerprint=" + previousFingerprint +
                '}';
    }
}
