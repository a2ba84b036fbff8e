/*
 * Draws a ring of identical ellipse outlines spaced evenly around anchorPoint, shaped by four
 * committed positions: centre, radius end, resize handle and rotation. addPosition records them
 * with the stretch and angle they produce; getPoints builds one closed polyline per copy and
 * caches it until the next addPosition.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class CircleCircular extends DrawingPrimitive{
	
	boolean modified = true;
	ArrayList<ArrayList<Vector2>> curvePoints = new ArrayList<ArrayList<Vector2>>();
	/**
	 * Count of committed positions, 0 to 4; while below 3 it also picks which stored point the
	 * incoming position overwrites.
	 */
	int fixedIndex = 0;
	/**
	 * Step being edited: 1 centre, 2 radius, 3 resize, 4 rotate.
	 */
	int tempIndex = 0;
	float expandX = 0, expandY = 0;
	Vector2 startPoint = null;
	float angle = 0;
	Vector2 startAnglePoint = null;
	Float startAngle = null;
	private int divisions;
	private Vector2 anchorPoint;
	float spacing;
	
	public CircleCircular(ToolSettings toolSettings,Vector2 anchorPoint,int divisions){
		super(toolSettings);
		
		this.divisions = divisions;
		this.anchorPoint = anchorPoint;
		
		points = new ArrayList<ArrayList<Vector2>>();
		points.add(new ArrayList<Vector2>());
		points.get(0).add(new Vector2());
		points.get(0).add(new Vector2());
		points.get(0).add(new Vector2());
		
		//set initial lists
		curvePoints.add(new ArrayList<Vector2>());
		
		setNeedRedraw(true);
		
		spacing = toolSettings.getLineWidth().getWidth() / 5;
		
		for(int i=0; i<divisions*2; i++){
			curvePoints.add(new ArrayList<Vector2>());
		}
		
		this.setType(Type.CIRCLE_CIRCULAR);
	}
	
	@Override
	public void addPosition(Vector2 pos,boolean syncWithOtherPrimitives) {

		if(fixedIndex < 3){
			points.get(0).get(fixedIndex).set(pos);
		}
		
		// Stays at most one step ahead of fixedIndex, so unsynced drag calls keep overwriting the
		// same point.
		if(tempIndex < fixedIndex + 1){
			tempIndex++;
		}

		if(syncWithOtherPrimitives && fixedIndex < 4){
			fixedIndex++;
		
			if(fixedIndex < 2){
				setCurrentOperation(ToolSettings.CurrentOperation.DRAWING);
			}else if(fixedIndex < 3){
				setCurrentOperation(ToolSettings.CurrentOperation.RESIZING);
			}else{
				setCurrentOperation(ToolSettings.CurrentOperation.ROTATING);
			}
		}
		
		if(tempIndex == 3){
			Vector2 newSize = points.get(0).get(2);
			// The first resize position becomes the reference; later ones store their offset from
			// it, per axis.
			if(startPoint == null){
				startPoint = new Vector2(newSize);
			}else{
				expandX = newSize.x - startPoint.x;
				expandY = newSize.y - startPoint.y;
			}
		}
		
		if(tempIndex == 4){
			Vector2 ref = points.get(0).get(0);
			
			angle = (float)Math.atan((pos.y - ref.y) / (pos.x - ref.x));
			
			// The first rotate position records startAngle and yields 0; later ones give the
			// change in slope angle from the centre.
			if(startAngle == null){
				startAngle = new Float(angle);
				angle = 0;
			}else{
				angle -= startAngle;
			}
		}else{
			angle = 0;
		}
		
		modified = true;
	}

	@Override
	public ArrayList<ArrayList<Vector2>> getPoints() {
		if(!modified) return curvePoints;
		
		modified = false;
		for(int i=0; i<divisions*2; i++){
			curvePoints.get(i).clear();
		}
		
		// With only a centre, each copy is that centre turned about the anchor by 2π·i /
		// divisions, e.g. 0, π/2, π and 3π/2 for 4 divisions.
		if(tempIndex == 1){
			for(int i=0; i<divisions; i++){
				float angle = (float) ((2 * Math.PI / divisions) * i);
				
				Vector2 p1 = points.get(0).get(0);
				Vector2 p2 = points.get(0).get(1);

				p1 = rotate(p1,anchorPoint,angle);
				
				curvePoints.get(i).add(p1);
			}
		}else if(tempIndex > 1){
			for(int i=0; i<divisions; i++){
				float angle = (float) ((2 * Math.PI / divisions) * i);
				
				Vector2 p1 = points.get(0).get(0);
				Vector2 p2 = points.get(0).get(1);

				p1 = rotate(p1,anchorPoint,angle);
				
				p2 = rotate(p2,anchorPoint,angle);
				
				double distToEnd = p1.dst(p2); 
				// Radius per axis is the centre-to-end distance plus the resize offset, never
				// below 1.
				float maxY = (float) Math.max(expandY + distToEnd, 1);
				float maxX = (float) Math.max(expandX + distToEnd, 1);
				
				double a = Math.max(expandY + distToEnd,0);
				double b = Math.max(distToEnd + expandX,0);
				// Step chosen so about one sample falls per spacing along the approximate ellipse
				// perimeter; a = b = 10 with spacing 1 gives a perimeter of π·20 ≈ 62.8 and a 0.1
				// rad step.
				double div = (2 * Math.PI) / (Math.PI * (3 * (a + b) - Math.sqrt((3 * a + b) * (a + 3 * b))) / spacing);
				
				for(double j=0; j<=2 * Math.PI; j += div){
					float x = (float) (maxX * Math.cos(j)) + p1.x;
					float y = (float) (maxY * Math.sin(j)) + p1.y;
					
					Vector2 pp = new Vector2(x, y);
					
					// user rotation plus this division's rotation
					pp = rotate(pp,p1,this.angle + angle);
					
					curvePoints.get(i).add(pp);
				}
				
				curvePoints.get(i).add(curvePoints.get(i).get(0));
			}
		}
		
		
		clearColors();
		// The hue value comes from the first copy's point count only; 72 points give 359 / 72 × 5
		// ≈ 24.9.
		float hueRange = 359f / curvePoints.get(0).size() * 5;

		for(int i=0; i<curvePoints.get(0).size(); i++){
			addColor(hueRange);
		}
		
		return curvePoints;
	}

	@Override
	public boolean operationComplete() {
		if(fixedIndex == 4){
			return true;
		}
		
		return false;
	}
}
