/*
 * Declares host queries for the safe-area inset of each screen edge and the device performance
 * level, plus a setter for orientation mode.
 */
package com.miriro.astrallight.utils.listeners;

import com.miriro.astrallight.enums.DeviceOrientationMode;
import com.miriro.astrallight.enums.PerformanceLevel;

public interface ApplicationServices {
    void setDeviceOrientationMode(DeviceOrientationMode deviceOrientationMode);
    int getSafeInsetLeft();
    int getSafeInsetRight();
    int getSafeInsetTop();
    int getSafeInsetBottom();
    PerformanceLevel getDevicePerformanceLevel();
}
