package com.raltatia.datacollection.schedules;

/**
 * Marks the monitors whose broadcasts come through a receiver of the manifest.
 */
public interface HasManifestReceiver {
}
