/*
 * Consent states; each carries its string in value, e.g. NON_PERSONALIZED gives "nonPersonalized".
 */
package com.miriro.astrallight.enums;

public enum GDPRStatus {
    UNKNOWN("unknown"),
    PERSONALIZED("personalized"),
    NON_PERSONALIZED("nonPersonalized");

    public String value;

    GDPRStatus(String value) {
        this.value = value;
    }
}
