/*
 * Consent dialog callback: onConsentAnswerObtained is required, while onUMPDismissed defaults to
 * doing nothing.
 */
package com.miriro.astrallight.utils.listeners;

public abstract class ConsentEventListener {
    public abstract void onConsentAnswerObtained();

    public void onUMPDismissed() {};
}
