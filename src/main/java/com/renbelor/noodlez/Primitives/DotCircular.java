/*
 * Places each dot as `2*divisions` copies around an anchor. Even lists get it rotated to evenly
 * spaced angles; odd lists get it mirrored by `mirrorOnAnchorXAxis` and then rotated.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class DotCircular extends DrawingPrimitive {
    private int divisions;
    private Vector2 anchorPoint;

    public DotCircular(ToolSettings toolSettings, Vector2 anchorPoint, int divisions) {
        super(toolSettings);
        points = new ArrayList<>();
        this.divisions = divisions;
        this.anchorPoint = anchorPoint;

        for (int i = 0; i < divisions*2; i++) {
            points.add(new ArrayList<Vector2>());
        }

        this.setNeedRedraw(false);
        this.setType(Type.DOT_CIRCULAR);
    }

    @Override
    public void addPosition(Vector2 position, boolean generateResult) {
        if(!roomForMore())
            return;

        for(int i = 0; i < divisions*2; i+=2) {
            // With `divisions` 6 the pairs sit at 0, 60, …, 300 degrees, giving 12 dots per
            // position.
            float degrees = (360f/divisions)*i/2;
            Vector2 rotatedVector = rotateAroundAnchor(position, anchorPoint, degrees);
            points.get(i).add(rotatedVector);

            Vector2 mirroredPosition = mirrorOnAnchorXAxis(position, anchorPoint);
            rotatedVector = rotateAroundAnchor(mirroredPosition, anchorPoint, degrees);
            points.get(i+1).add(rotatedVector);
        }
        // Added once per position, matching the single point each list gains, not once per copy.
        addColor(0.0F);
    }
}
