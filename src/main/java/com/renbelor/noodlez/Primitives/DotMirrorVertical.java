/*
 * Stores every dot as a pair: the position itself in list 0 and its reflection through
 * `mirrorOnAnchorYAxis` about the anchor in list 1, adding one color per pair.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class DotMirrorVertical extends DrawingPrimitive {
    private Vector2 anchorPoint;

    public DotMirrorVertical(ToolSettings toolSettings, Vector2 anchorPoint) {
        super(toolSettings);
        points = new ArrayList<>();
        this.anchorPoint = anchorPoint;

        for (int i = 0; i < 2; i++) {
            points.add(new ArrayList<Vector2>());
        }

        this.setNeedRedraw(false);
        this.setType(Type.DOT_MIRROR_VERTICAL);
    }

    @Override
    public void addPosition(Vector2 position, boolean generateResult) {
        if(!roomForMore())
            return;

        // The caller's vector goes into list 0 by reference; reusing the parameter only affects
        // list 1.
        points.get(0).add(position);
        position = mirrorOnAnchorYAxis(position, anchorPoint);
        points.get(1).add(position);
        addColor(0.0F);
    }
}
