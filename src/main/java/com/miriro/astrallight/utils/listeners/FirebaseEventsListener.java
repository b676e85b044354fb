/*
 * Single callback, registered through FirebaseServices.setFirebaseEventsListener, for remote
 * config activation.
 */
package com.miriro.astrallight.utils.listeners;

public interface FirebaseEventsListener {
    void onRemoteConfigFetchedAndActivated();
}
