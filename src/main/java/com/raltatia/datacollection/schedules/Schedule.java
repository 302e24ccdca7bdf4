package com.raltatia.datacollection.schedules;

import java.io.Serializable;

/**
 * When a routine's measurement runs: on events, over a session or periodically.
 */
public abstract class Schedule implements Serializable {
}
