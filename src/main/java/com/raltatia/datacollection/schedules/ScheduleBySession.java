/*
 * Session-bound schedule holding one session, set through its builder.
 */
package com.raltatia.datacollection.schedules;

import com.raltatia.datacollection.interrupters.Session;

/**
 * The measurement runs at the start and at the end of a session.
 */
public class ScheduleBySession extends Schedule {
    /**
     * Stays null if setSession is never called; calling it again replaces the earlier session.
     */
    public Session session;

    public static Builder getBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ScheduleBySession schedule = new ScheduleBySession();

        public Builder setSession(Session session) {
            schedule.session = session;
            return this;
        }

        public ScheduleBySession build() {
            return schedule;
        }
    }
}
