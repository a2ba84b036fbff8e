/*
 * Collects dots into a single list, one per call, as long as `roomForMore` allows.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class Dot extends DrawingPrimitive {
    public Dot(ToolSettings toolSettings) {
        super(toolSettings);
        points = new ArrayList<>();
        points.add(new ArrayList<Vector2>());
        this.setNeedRedraw(false);
        this.setType(Type.DOT_SINGLE);
    }

    @Override
    public void addPosition(Vector2 position, boolean generateResult) {
        if(!roomForMore())
            return;

        // The caller's vector is stored by reference, and each dot gets one color entry with width
        // 0.
        points.get(0).add(position);
        addColor(0.0F);
    }
}
