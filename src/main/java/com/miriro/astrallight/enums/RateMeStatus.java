/*
 * Three constants, each holding its lowercase name in the public field value.
 */
package com.miriro.astrallight.enums;

public enum RateMeStatus {
    NONE("none"),
    LATER("later"),
    NEVER("never");

    public String value;

    RateMeStatus(String value) {
        this.value = value;
    }
}
