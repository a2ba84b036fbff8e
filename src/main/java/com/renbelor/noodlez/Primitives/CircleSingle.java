/*
 * Draws one ellipse outline shaped by four committed positions: centre, radius end, resize handle
 * and rotation. addPosition records them and the stretch and angle they yield; getPoints turns
 * them into a closed polyline, rebuilt only after new input.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class CircleSingle extends DrawingPrimitive{
	
	boolean modified = true;
	ArrayList<ArrayList<Vector2>> curvePoints = new ArrayList<ArrayList<Vector2>>();
	/**
	 * Committed positions, 0 to 4; while below 3 it picks which stored point the incoming position
	 * overwrites.
	 */
	int fixedIndex = 0;
	/**
	 * Step being edited: 1 centre, 2 radius, 3 resize, 4 rotate.
	 */
	int tempIndex = 0;
	float expandX = 0, expandY = 0;
	Vector2 startPoint = null;
	float angle = 0;
	Float startAngle = null;
	float spacing;
	
	public CircleSingle(ToolSettings toolSettings){
		super(toolSettings);
		
		points = new ArrayList<ArrayList<Vector2>>();
		points.add(new ArrayList<Vector2>());
		points.get(0).add(new Vector2());
		points.get(0).add(new Vector2());
		points.get(0).add(new Vector2());
		
		curvePoints.add(new ArrayList<Vector2>());

		setNeedRedraw(true);
		this.spacing = toolSettings.getLineWidth().getWidth() / 5;
		
		this.setType(Type.CIRCLE_SINGLE);
	}
	
	@Override
	public void addPosition(Vector2 pos,boolean syncWithOtherPrimitives) {

		if(fixedIndex < 3){
			points.get(0).get(fixedIndex).set(pos);
		}
		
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
			// The first resize position is the reference; later ones store their offset from it
			// per axis.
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
			
			// Rotation is relative to the first rotate position, which yields 0.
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
        curvePoints.get(0).clear();
		
		if(tempIndex == 1){
			// With only a centre, the outline is the stored centre point itself.
			curvePoints.get(0).add(this.points.get(0).get(0));
		}else if(tempIndex > 1){
			Vector2 p1 = points.get(0).get(0);
			Vector2 p2 = points.get(0).get(1);
			
			double distToEnd = p1.dst(p2); 
			float maxY = (float) Math.max(expandY + distToEnd, 1);
			float maxX = (float) Math.max(expandX + distToEnd, 1);
			
			double a = Math.max(expandY + distToEnd,0);
			double b = Math.max(distToEnd + expandX,0);
			// Step giving about one sample per spacing along the approximate perimeter; radii of
			// 10 and 10 with spacing 1 give a perimeter of about 62.8, so a 0.1 rad step.
			double div = (2 * Math.PI) / (Math.PI * (3 * (a + b) - Math.sqrt((3 * a + b) * (a + 3 * b))) / spacing);
			
			for(double i=0; i<=2 * Math.PI; i += div){
				float x = (float) (maxX * Math.cos(i)) + p1.x;
				float y = (float) (maxY * Math.sin(i)) + p1.y;
				
				Vector2 pp = new Vector2(x, y);
				
				pp = rotate(pp,p1,angle);
				
				curvePoints.get(0).add(pp);
			}
			
			// Repeating the first sample closes the outline.
			curvePoints.get(0).add(curvePoints.get(0).get(0));
		}
		
		clearColors();
		float hueRange = 359f / curvePoints.get(0).size() * 5;

		for(int i=0; i<curvePoints.get(0).size(); i++){
			addColor(hueRange);
		}
		
		return curvePoints;
	}

	@Override
	public boolean operationComplete() {
		// Complete once the rotation position is committed.
		if(fixedIndex == 4){
			return true;
		}
		
		return false;
	}
}
