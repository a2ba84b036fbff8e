/*
 * Converts hue-based colour descriptions into libGDX Color values with channels in 0..1, taking
 * hue in degrees and the other inputs as percentages. HSV_to_RGB clamps its inputs and picks one
 * of six hue sectors, while HSL_to_RGB wraps the hue and gets each channel from HueToRGB at hue
 * offsets of plus and minus a third of a turn.
 */
package com.renbelor.noodlez.Helpers;

import com.badlogic.gdx.graphics.Color;

public class ColorUtils {
	public static Color HSV_to_RGB(float h, float s, float v) {
        int r, g, b, i;
        float f, p, q, t;
        // Inputs are clamped, not wrapped, so a hue of 400 behaves as 360 and a saturation of 150
        // as 100.
        h = Math.max(0, Math.min(360, h));
        s = Math.max(0, Math.min(100, s));
        v = Math.max(0, Math.min(100, v));
        s /= 100;
        v /= 100;
        h /= 60;
        // i is the 60-degree sector and f the position inside it; for example h = 90 gives 1.5, so
        // i = 1 and f = 0.5.
        i = (int) Math.floor(h);
        f = h - i;
        p = v * (1 - s);
        q = v * (1 - s * f);
        t = v * (1 - s * (1 - f));
        // h = 360 gives sector 6, which takes sector 0's formula with f = 0 and yields the same red
        // as h = 0.
        switch(i) {
            case 0: case 6: r = Math.round(255 * v); g = Math.round(255 * t); b = Math.round(255 * p); break;
            case 1: r = Math.round(255 * q); g = Math.round(255 * v); b = Math.round(255 * p); break;
            case 2: r = Math.round(255 * p); g = Math.round(255 * v); b = Math.round(255 * t); break;
            case 3: r = Math.round(255 * p); g = Math.round(255 * q); b = Math.round(255 * v); break;
            case 4: r = Math.round(255 * t); g = Math.round(255 * p); b = Math.round(255 * v); break;
            default: r = Math.round(255 * v); g = Math.round(255 * p); b = Math.round(255 * q); break;
        }
        return new Color(r/255.0f,g/255.0f,b/255.0f,1.0f);
    }
	
	public static Color HSL_to_RGB(float h, float s, float l, float a) {

        // The hue wraps: 450 becomes 90/360 = 0.25, while -90 stays -0.25 because Java's remainder
        // keeps the sign, and HueToRGB then adds 1 where needed.
        h = (h % 360.0f) / 360.0f;
        s = s/100.0f;
        l = l/100.0f;

        float q;
        if(l < 0.5)
            q = l * (1 + s);
        else
            q = (l + s) - (s * l);
        float p = 2 * l - q;
        float r = Math.max(0, HueToRGB(p, q, h + (1.0f / 3.0f)));
        float g = Math.max(0, HueToRGB(p, q, h));
        float b = Math.max(0, HueToRGB(p, q, h - (1.0f / 3.0f)));
        r = Math.min(r, 1.0f);
        g = Math.min(g, 1.0f);
        b = Math.min(b, 1.0f);
        return new Color(r, g, b, a);
    }
	
	/**
	 * Wraps t once into 0..1, then returns a ramp from p up to q in the first sixth, q up to one
	 * half, a ramp back down to p by two thirds, and p after that.
	 */
	private static float HueToRGB(float p, float q, float t) {
        if(t < 0) t += 1;
        if(t > 1) t -= 1;
        if(t * 6.0f < 1.0f) return p + (q - p) * 6.0f * t;
        if(t * 2.0f < 1.0f) return q;
        if(3.0f * t < 2.0f) return p + (q - p) * 6.0f * (2.0f / 3.0f - t);
        return p;
    }
	
}
