/*
 * Mutable holder for one scattered mark's position, size and angle, which are set in the
 * constructor.
 */
package com.renbelor.noodlez.Helpers;

import com.badlogic.gdx.math.Vector2;

public class ScatterPoint {
	public Vector2 position = new Vector2(0,0);
	public float size = 0.0f;
	public float angle = 0.0f;

	public ScatterPoint(float x, float y, float size, float angle) {
		this.position.set(x,y);
		this.size = size;
		this.angle = angle;
	}
}
