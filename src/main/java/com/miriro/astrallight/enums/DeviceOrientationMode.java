/*
 * Orientation modes: landscape, portrait, and SENSOR beside the two.
 */
package com.miriro.astrallight.enums;

public enum DeviceOrientationMode {
    LANDSCAPE, PORTRAIT, SENSOR
}
