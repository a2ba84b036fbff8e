/*
 * Builds a straight-line stroke from a fixed start point and a moving end point, plus a second
 * stroke made of the point mirrorOnAnchorYAxis returns for each input against anchorPoint.
 * addPosition records the raw endpoints in points and marks the cache dirty. getPoints then
 * resamples each endpoint pair into evenly spaced positions in curvePoints and resets the colors.
 * That result is reused until the next addPosition.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class LineMirrorVertical extends DrawingPrimitive {

    /**
     * Starts true so the first getPoints call builds samples even if no position arrives later.
     */
    boolean modified = true;
    /**
     * Index 0 holds samples of the drawn line and index 1 those of its mirror; the same inner
     * lists are cleared and refilled, so a list returned earlier changes on the next rebuild.
     */
    ArrayList<ArrayList<Vector2>> curvePoints = new ArrayList<>();
    float spacing;
    private Vector2 anchorPoint;

    public LineMirrorVertical(ToolSettings toolSettings, Vector2 anchorPoint) {

        super(toolSettings);

        this.points = new ArrayList<>();
        this.anchorPoint = anchorPoint;

        // 0 = origin; 1 = flipped
        points.add(new ArrayList<>());
        points.add(new ArrayList<>());

        curvePoints.add(new ArrayList<>());
        curvePoints.add(new ArrayList<>());

        setNeedRedraw(true);
        // Gap between samples is a fifth of the line width, e.g. width 10 gives spacing 2.
        spacing = toolSettings.getLineWidth().getWidth() / 5;

        setType(Type.LINE_SINGLE);
    }

    @Override
    public void addPosition(Vector2 v, boolean interpolate) {

        // The first two calls fill start and end; each later call keeps the start and swaps in v
        // as the new end.
        if (points.get(0).size() == 2) {
            // Replace second point every time
            points.get(0).remove(1);
            points.get(0).add(v);
        } else {
            // Add point
            points.get(0).add(v);
        }

        // The mirrored list is updated by the same rule, so both lists always hold the same number
        // of points.
        Vector2 mirroredPos = mirrorOnAnchorYAxis(v, anchorPoint);

        if (points.get(1).size() == 2) {
            // Replace second point every time
            points.get(1).remove(1);
            points.get(1).add(mirroredPos);
        } else {
            // Add point
            points.get(1).add(mirroredPos);
        }

        modified = true;
    }

    @Override
    public ArrayList<ArrayList<Vector2>> getPoints() {

        // Used to cache points list
        if (!modified) {
            return curvePoints;
        }
        modified = false;

        // If modified recalculate new points list
        curvePoints.get(0).clear();
        curvePoints.get(1).clear();

        // A single recorded point (press without drag) yields one sample at that point.
        if (points.get(0).size() == 1) {
            curvePoints.get(0).add(points.get(0).get(0));
        } else if (points.get(0).size() == 2) {

            Vector2 v1 = points.get(0).get(0);
            Vector2 v2 = points.get(0).get(1);
            float dst = v1.dst(v2);
            // t moves by spacing as a fraction of the length: dst 10 with spacing 2 gives step 0.2
            // and samples near t = 0, 0.2, … up to at most 1. Equal endpoints give an infinite
            // step, so only the start is emitted.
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

        if (points.get(1).size() == 1) {
            curvePoints.get(1).add(points.get(1).get(0));
        } else if (points.get(1).size() == 2) {

            Vector2 v1 = points.get(1).get(0);
            Vector2 v2 = points.get(1).get(1);
            float dst = v1.dst(v2);
            float step = spacing / dst;

            float t = 0;
            while (t <= 1) {
                float x = MathUtils.lerp(v1.x, v2.x, t);
                float y = MathUtils.lerp(v1.y, v2.y, t);
                Vector2 position = new Vector2(x, y);
                curvePoints.get(1).add(position);
                t += step;
            }
        }

        clearColors();

        // One color entry is added per sample of the first list, using spacing as the argument.
        for (int i = 0; i < curvePoints.get(0).size(); i++) {
            addColor(spacing);
        }

        return curvePoints;
    }
}
