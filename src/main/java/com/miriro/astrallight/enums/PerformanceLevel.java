/*
 * Three performance levels, declared in order from WEAK to STRONG.
 */
package com.miriro.astrallight.enums;

public enum PerformanceLevel {
    WEAK, AVERAGE, STRONG
}
