/*
 * Held in ToolSettings.lineType, NORMAL by default and again after App.reset.
 */
package com.renbelor.noodlez;

/**
 * Edge of the brush: NORMAL stamps a hard disc, NEON a soft one.
 */
public enum LineType {
    NORMAL,
    NEON
}
