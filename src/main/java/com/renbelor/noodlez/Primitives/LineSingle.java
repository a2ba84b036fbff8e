/*
 * Builds a single straight-line stroke. addPosition keeps a fixed start and a replaceable end and
 * marks the result stale. getPoints resamples the segment into evenly spaced positions, caching
 * them until the next change, and adds one color entry per sample.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class LineSingle extends DrawingPrimitive {

    boolean modified = true;
    ArrayList<ArrayList<Vector2>> curvePoints = new ArrayList<>();
    float spacing;

    public LineSingle(ToolSettings toolSettings) {

        super(toolSettings);

        this.points = new ArrayList<>();

        points.add(new ArrayList<>());
        setNeedRedraw(true);

        curvePoints.add(new ArrayList<>());
        // Sample gap is a fifth of the line width, e.g. width 10 gives 2.
        spacing = toolSettings.getLineWidth().getWidth() / 5;

        setType(Type.LINE_SINGLE);
    }

    @Override
    public void addPosition(Vector2 v, boolean interpolate) {

        // Once two points exist, only the end is replaced, so the start stays where the stroke
        // began.
        if (points.get(0).size() == 2) {
             // Replace second point every time
            points.get(0).remove(1);
            points.get(0).add(v);
        } else {
            // Add point
            points.get(0).add(v);
        }

        modified = true;
    }

    @Override
    public ArrayList<ArrayList<Vector2>> getPoints() {

        // Used to cache points list
        if (!modified) {
            return curvePoints;
        }
        // Cleared before rebuilding so repeated calls reuse the cache until addPosition sets it
        // again.
        modified = false;

        // If modified recalculate new points list
        curvePoints.get(0).clear();

        if (points.get(0).size() == 1) {

            curvePoints.get(0).add(points.get(0).get(0));

        } else if (points.get(0).size() == 2) {

            Vector2 v1 = points.get(0).get(0);
            Vector2 v2 = points.get(0).get(1);
            float dst = v1.dst(v2);
            // dst 10 and spacing 2 give step 0.2, so t samples 0, 0.2, … while t stays at or below
            // 1; a zero-length segment makes step infinite and emits only the start.
            float step = spacing / dst;

            float t = 0;
            while (t <= 1) {
                float x = MathUtils.lerp(v1.x, v2.x, t);
                float y = MathUtils.lerp(v1.y, v2.y, t);
                Vector2 position = new Vector2(x, y);
                curvePoints.get(0).add(position);
                t += step;
            }
        }

        clearColors();

        // Colors are rebuilt from scratch so their count matches the new sample count.
        for (int i = 0; i < curvePoints.get(0).size(); i++) {
            addColor(spacing);
        }

        return curvePoints;
    }
}
