/*
 * Two orientations a device can be in: landscape or portrait.
 */
package com.miriro.astrallight.enums;

public enum DeviceOrientation {
    LANDSCAPE, PORTRAIT
}
