/*
 * Draws an ellipse outline and its mirror across an axis through anchorPoint, shaped by four
 * committed positions: centre, radius end, resize handle and rotation. addPosition stores these
 * with the stretch and angle they produce; getPoints rebuilds both closed polylines only after new
 * input and otherwise returns its cached lists.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class CircleMirrorHorizontal extends DrawingPrimitive{
	
	boolean modified = true;
	ArrayList<ArrayList<Vector2>> curvePoints = new ArrayList<ArrayList<Vector2>>();
	/**
	 * Count of committed positions, 0 to 4; while below 3 it also picks which stored point the
	 * incoming position overwrites.
	 */
	int fixedIndex = 0;
	/**
	 * Step being edited, at most one ahead of fixedIndex: 1 centre, 2 radius, 3 resize, 4 rotate.
	 */
	int tempIndex = 0;
	float expandX = 0, expandY = 0;
	Vector2 startPoint = null;
	float angle = 0;
	Vector2 startAnglePoint = null;
	Float startAngle = null;
	private Vector2 anchorPoint;
	float spacing;
	
	public CircleMirrorHorizontal(ToolSettings toolSettings,Vector2 anchorPoint){
		super(toolSettings);
		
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
		
		curvePoints.add(new ArrayList<Vector2>());
		curvePoints.add(new ArrayList<Vector2>());
		
		this.setType(Type.CIRCLE_CIRCULAR);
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
			// The first resize position is kept as the reference, and later ones become an offset
			// added to each radius.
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
			
			// Rotation is measured from the first rotate position, which therefore yields an angle
			// of 0.
			if(startAngle == null){
				startAngle = new Float(angle);
				angle = 0;
			}else{
				angle -= startAngle;
			}
		}else{
			// Outside step 4 the angle is reset, so rotation only applies then.
			angle = 0;
		}
		
		modified = true;
	}

	@Override
	public ArrayList<ArrayList<Vector2>> getPoints() {
		if(!modified) return curvePoints;
		
		modified = false;
        curvePoints.get(0).clear();
        curvePoints.get(1).clear();
		
		// A lone centre gives one point per outline, the second being its mirror.
		if(tempIndex == 1){
			Vector2 p1 = points.get(0).get(0);
			
			curvePoints.get(0).add(p1);
			
			p1 = mirrorOnAnchorXAxis(p1, anchorPoint);
			
			curvePoints.get(1).add(p1);
		}else if(tempIndex > 1){
			Vector2 p1 = points.get(0).get(0);
			Vector2 p2 = points.get(0).get(1);
			
			addPoints(curvePoints.get(0),p1, p2,angle);
			
			// Mirroring centre and radius end gives the second outline the same radii; it turns the
			// other way.
			p1 = mirrorOnAnchorXAxis(p1, anchorPoint);
			p2 = mirrorOnAnchorXAxis(p2, anchorPoint);
			
			float flippedAngle = -angle;
			
			addPoints(curvePoints.get(1),p1, p2,flippedAngle);
		}
		
		clearColors();
		float hueRange = 359f / curvePoints.get(0).size() * 5;

		for(int i=0; i<curvePoints.get(0).size(); i++){
			addColor(hueRange);
		}
		
		return curvePoints;
	}
	
	private void addPoints(ArrayList<Vector2> destination,Vector2 p1, Vector2 p2,float angle){
		double distToEnd = p1.dst(p2); 
		// Radii are the centre-to-end distance plus the resize offset, never below 1.
		float maxY = (float) Math.max(expandY + distToEnd, 1);
		float maxX = (float) Math.max(expandX + distToEnd, 1);
		
		double a = Math.max(expandY + distToEnd,0);
		double b = Math.max(distToEnd + expandX,0);
		// Angle step chosen so samples lie about spacing apart along the approximate ellipse
		// perimeter; with a = b = 10 and spacing 1 the perimeter is about 62.8, giving about 63
		// samples 0.1 rad apart.
		double div = (2 * Math.PI) / (Math.PI * (3 * (a + b) - Math.sqrt((3 * a + b) * (a + 3 * b))) / spacing);
		
		for(double i=0; i<=2 * Math.PI; i += div){
			float x = (float) (maxX * Math.cos(i)) + p1.x;
			float y = (float) (maxY * Math.sin(i)) + p1.y;
			
			Vector2 pp = new Vector2(x, y);
			
			pp = rotate(pp,p1,angle);
			
			destination.add(pp);
			
			addColor(spacing);
		}
		
		// Repeating the first sample closes the outline.
		destination.add(destination.get(0));
	}
	
	@Override
	public boolean operationComplete() {
		if(fixedIndex == 4){
			return true;
		}
		
		return false;
	}
}
