/*
 * Three graphics quality levels, declared in order from LOW to HIGH.
 */
package com.miriro.astrallight.enums;

public enum GraphicsQuality {
    LOW, MEDIUM, HIGH
}
