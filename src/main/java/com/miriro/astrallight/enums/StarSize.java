/*
 * Six star sizes: XSMALL to LARGE, then EDGE_VERTEX and TITLE.
 */
package com.miriro.astrallight.enums;

public enum StarSize {
    XSMALL, SMALL, MEDIUM, LARGE, EDGE_VERTEX, TITLE
}
