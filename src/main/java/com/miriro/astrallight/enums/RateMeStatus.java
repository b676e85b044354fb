package com.miriro.astrallight.enums;

public enum RateMeStatus {
    NONE("none"),
    LATER("later");

    public String value;

    RateMeStatus(String value) {
        this.value = value;
    }
}
