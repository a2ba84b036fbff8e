/*
 * Stores a polyline point by point and finds the position at a given distance along it. Each point
 * after the first appends its distance from the previous point to arcLengths and to length, so
 * arcLengths[i] is the length of the segment ending at points[i], and entry 0 is a placeholder.
 */
package com.renbelor.noodlez.Helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public class UniformPointMapper {
	private ArrayList<Vector2> points = new ArrayList<Vector2>();
	private ArrayList<Float> arcLengths = new ArrayList<Float>();
	private Vector2 previousPoint = null;
	private float length = 0.0f;
	
	public UniformPointMapper () {
		arcLengths.add(0.0f);
	}
	
	public void addPoint(Vector2 point) {
		if (previousPoint != null) {
			float dist = previousPoint.dst(point);
			length += dist;
			arcLengths.add(dist);
		}
		points.add(point);
		previousPoint = point;
	}
	
	/**
	 * Continues from the last point already added, so the first new point also gets a segment.
	 */
	public void addPoints(ArrayList<Vector2> points) {
		for (Vector2 vec : points) {
			if (previousPoint != null) {
				float dist = previousPoint.dst(vec);
				length += dist;
				arcLengths.add(dist);
			}
			this.points.add(vec);
			previousPoint = vec;
		}
	}
	
	/**
	 * This returns the internal list itself, so edits to it skip the length bookkeeping.
	 */
	public ArrayList<Vector2> getPoints() {
		return points;
	}
	
	public Vector2 map(float targetLength) {
		float currentLength = 0.0f;
		//Check the boundaries first
		if (targetLength > length || targetLength < 0) return null;
		
		if (points.size() == 0) {
			return null;
		} else if (points.size( )== 1){
			return points.get(0);
		}
		// Search for the point that we are looking for!
		int i = 0;
		float delta = 0.0f;
		// For points (0,0), (3,0), (3,4) and a target of 5, the sum runs 3 then 7 and stops at i =
		// 2 with delta = 4.
		while(targetLength > currentLength) {
			i++;
			if (i > arcLengths.size()-1) {
				 Gdx.app.log("Error!","Target length is larger than all delta lengths together, this shouldn't happen! TargetLength=" + targetLength + " sum=" + currentLength + " length=" + length);
				 return null;
			 }
			delta = arcLengths.get(i);
			currentLength += delta;
		}
		
		// Length up to the start of the segment containing the target
		float actualTargetDeltaLength = (currentLength-delta);	
		// A target of 0 never enters the loop, so i stays 0.
		if (i == 0) {
			return points.get(0);
		} else {
			Vector2 start = points.get(i-1).cpy();
			// Let's do the vector math
			return points.get(i).cpy().sub(start).nor().scl(targetLength-actualTargetDeltaLength).add(start);
		}
	}
	
	public double getLength() {
		return length;
	}
}
