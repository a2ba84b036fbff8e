package com.renbelor.noodlez.Helpers;

import com.badlogic.gdx.math.Vector2;

/**
 * Quadratic Bezier curve that can be sampled either by its raw parameter (x, y) or by arc length
 * (mx, my).
 */
public class Bezier {
	// ---------------------------------------------------------------------------------------------
	// Number of samples used to map (interpolate) the bezier curve
	// The bigger, the slower and more accurate
	private static final int LENGTH = 50;	

	// ---------------------------------------------------------------------------------------------
	// Knot points, on and off the curve
	private Vector2 startPoint = new Vector2(0,0);
	private Vector2 controlPoint = new Vector2(0,0);
	private Vector2 endPoint = new Vector2(0,0);

	// ---------------------------------------------------------------------------------------------
	// Lengths and coordinates of the tested points
	private float[] arcLengths = new float[LENGTH+1];
	private float length = 0;

	// ---------------------------------------------------------------------------------------------
	// Class constructor
	public Bezier ( Vector2 start, Vector2 control, Vector2 end ) {
		// Set the start and end points
		this.startPoint.set( start );
		this.controlPoint.set( control );
		this.endPoint.set( end );

		// Set the first point of the length array
		this.arcLengths[0] = 0.0f;
		float ox = x( 0 );
		float oy = y( 0 );
		float clen = 0.0f;

		// Compute the length of this curve
		for ( int i = 1; i <= LENGTH; i++ ) {
			float x = x( i * 1.0f/LENGTH );
			float y = y( i * 1.0f/LENGTH );
			float dx = ox - x;
			float dy = oy - y;
			// Straight chords between the samples stand in for the curve, so the total slightly
			// undercounts the true arc.
			clen += ( float )Math.sqrt ( dx*dx + dy*dy );
			this.arcLengths[i] = clen;
			ox = x;
			oy = y;
		}
		this.length = clen;
	}

	// ---------------------------------------------------------------------------------------------
	// Method for mapping between equal arc size and cpu intensive curve eval
	private float map ( float u ) {
		// Maps a fraction 0..1 of the total length to the curve parameter u.
		float targetLength = u * this.arcLengths[LENGTH];
		int low = 0, high = LENGTH, index = 0;
		while ( low < high ) {
			index = low + ( ( high - low ) / 2 );
			if ( this.arcLengths[index] < targetLength)
				low = index + 1;
			else
				high = index;
		}
		// Steps back one so arcLengths[index] never exceeds the target, making index..index+1 the
		// segment that holds it.
		if (this.arcLengths[index] > targetLength) index--;
		float lengthBefore = this.arcLengths[index];

		if ( lengthBefore == targetLength) return (index * 1.0f / LENGTH);
		// Linear interpolation inside that segment, e.g. a target halfway between samples 10 and
		// 11 gives (10 + 0.5) / 50 = 0.21.
		return (index+(targetLength - lengthBefore) / (this.arcLengths[index + 1] - lengthBefore)) / LENGTH;
	}

	// ---------------------------------------------------------------------------------------------
	// Interpolates a point on a curve.
	public float mx ( float u ) { return x( map ( u ) ); }
	public float my ( float u ) { return y( map ( u ) ); }

	// ---------------------------------------------------------------------------------------------
	public float x ( float u ) {
		float oneMinusU = 1.0f - u;
		// Bernstein form: (1-u)^2 * start + 2(1-u)u * control + u^2 * end.
		return ( oneMinusU * oneMinusU * this.startPoint.x 
					+ 2 * oneMinusU * u * this.controlPoint.x 
					+ u * u * this.endPoint.x);
	}

	// ---------------------------------------------------------------------------------------------
	public float y ( float u ) {
		float oneMinusU = 1.0f - u;
		return ( oneMinusU * oneMinusU * this.startPoint.y 
					+ 2 * oneMinusU * u * this.controlPoint.y 
					+ u * u * this.endPoint.y);
	}

	// ---------------------------------------------------------------------------------------------
	public float getLength() { return this.length; }
}
