/*
 * Callbacks set through PlatformServices for login success or failure, loaded save bytes and
 * logout.
 */
package com.miriro.astrallight.utils.listeners;

public interface PlatformEventsListener {
    void onSucceededToLogIn();

    void onFailedToLogIn(int statusCode, String statusMessage);

    void onDataLoaded(byte[] data);

    void onLoggedOut();
}
