package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.Stack;

/**
 * Flood-fills the region under the first position. It recolours the screen pixmap and copies the
 * same pixels onto a transparent overlay, which becomes the sprite.
 */
public class BucketFill extends DrawingPrimitive{

	private int oldColor;
	private Texture texture;
	private Sprite sprite = null;
	private int newColor;
	private Pixmap onlyFillScreenPixmap;
	private Pixmap screenPixmap;
	private int width,height;
	
	public BucketFill(ToolSettings toolSettings,Pixmap screenPixmap){
		super(toolSettings);
		this.newColor = Color.rgba8888(toolSettings.getColor());
		this.screenPixmap = screenPixmap;
		this.width = screenPixmap.getWidth();
		this.height = screenPixmap.getHeight();
		
		// The overlay is fully transparent and the screen's size, so the sprite shows only the
		// filled pixels.
		onlyFillScreenPixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		onlyFillScreenPixmap.setColor(0, 0, 0, 0);
		onlyFillScreenPixmap.fill();
		
		setType(Type.BUCKET_FILL);
	}
	
	@Override
	public void addPosition(Vector2 pos, boolean syncWithOtherPrimitives) {
		
		// Only the first position fills; once the sprite exists, later calls return.
		if(sprite != null){
			return;
		}
		
		// The colour under the touched pixel is the one replaced. Coordinates are truncated to
		// ints.
		oldColor = screenPixmap.getPixel((int)pos.x, (int)pos.y);
		floodFillScanlineStack((int)pos.x,(int) pos.y, newColor, oldColor);
		
		texture = new Texture(onlyFillScreenPixmap);
	    sprite = new Sprite( texture);
	    // Pixmap rows run top to bottom, so the sprite is flipped vertically to match.
	    sprite.flip(false, true);    
	    
	    // Both pixmaps are disposed after the single fill, including the one passed in, so the
	    // caller must not use it afterwards.
	    screenPixmap.dispose();
	    onlyFillScreenPixmap.dispose();
	}
	
	public Sprite getSprite(){
		return sprite;
	}

	@Override
	public void dispose() {
		texture.dispose();
	}
	
	 /** 
     * Fills the area with the new colour - scanline stack algorithm 
     */
    void floodFillScanlineStack(int x, int y, final int newColor, final int oldColor) 
    {
        // cannot replace with the same color
        if (oldColor == newColor)
            return;

        // create a stack for pushing values to
        Stack<Integer> stack = new Stack<Integer>();

        // push the first value
        stack.push(x);
        stack.push(y);
        
        // start looping through each value in the stack
        while (!stack.isEmpty())
        {
            // retrieve the next points in the list
            y = stack.pop();
            // Pairs are pushed x then y, so y comes off first.
            x = stack.pop();
            // go left until the colours don't match
           
            while (x >= 0 && (screenPixmap.getPixel(x, y) == oldColor))
            {
                x--;
            }
            // The scan stops one past the run, at -1 or at a non-matching pixel, so step back to
            // the run's leftmost pixel.
            x++;

            // set the states for spanUp/Down to false
            boolean spanUp = false;
            // These flags push one seed per run of matching pixels in the neighbouring row, not
            // one per pixel.
            boolean spanDown = false;

            // go right until the colours don't match
            while ((x < width) && (screenPixmap.getPixel(x, y) == oldColor))
            {
                //loop through the individual pixels
            	
          		screenPixmap.drawPixel(x, y, newColor);
          		// Recolouring the screen pixmap marks the pixel as done. That is why equal colours
          		// must return early; otherwise pixels would keep matching and the fill would never
          		// end.
          		onlyFillScreenPixmap.drawPixel(x, y, newColor);
          		
            	//check up

                // check pixels on the line 'above'. If we are already checking up then you stop checking up
                // check if we reached the top of the image
                if (!spanUp && y > 0)
                {
                    if (screenPixmap.getPixel(x, y - 1) == oldColor)
                    {
                        // add up to the stack
                        stack.push(x);
                        stack.push(y - 1);

                        //stop checking up until we match on the oldColour
                        spanUp = true;
                    }
                }
                else if (spanUp && y > 0)
                {
                    // A break in the row above ends that run, so the next matching pixel pushes a
                    // new seed.
                    if (screenPixmap.getPixel(x, y - 1) != oldColor)
                    {
                        //stop checking up until we match on the oldColour
                        spanUp = false;
                    }
                }

                // check pixels on the line 'below'. If we are already checking down then you stop checking down
                // check if we reached the bottom of the image
                if (!spanDown && y < height - 1)
                {
                    // check pixel to the 'bottom' to start checking down
                    if (screenPixmap.getPixel(x, y + 1) == oldColor)
                    {
                        // add down to the stack
                        stack.push(x);
                        stack.push(y + 1);
                        spanDown = true;
                    }
                }
                else if (spanDown && y < height - 1)
                {
                    // stop checking down until we color match to the oldColour
                    if (screenPixmap.getPixel(x, y + 1) != oldColor)
                    {
                        // stop checking down
                        spanDown = false;
                    }
                }

                // move your pointer to the 'right'
                x++;
            }
        }
    }

	  
    // pixel colour at the given position, or -1 when out of bounds
    private int getColorAt(int x, int y) 
    {
        // check if we are NOT out of bounds
        if (x >= 0 && y >= 0 && x <= width - 1 && y <= height - 1)
          return screenPixmap.getPixel(x, y);
        else
            return -1; // colour isn't valid for comparison
    }
    
    /**
     * Weighted RGB distance in which the red and blue weights shift with the mean red. Black to
     * white: rmean 127, terms 162308 + 260100 + 162562, result about 764.8.
     */
    double ColourDistance(Color e1, Color e2)
    {
    	// Adding 0.5 before truncation rounds each channel to the nearest value from 0 to 255.
    	int r1 = (int)(e1.r * 255 + 0.5F);
    	int g1 = (int)(e1.g * 255 + 0.5F);
    	int b1 = (int)(e1.b * 255 + 0.5F);
    	int r2 = (int)(e2.r * 255 + 0.5F);
    	int g2 = (int)(e2.g * 255 + 0.5F);
    	int b2 = (int)(e2.b * 255 + 0.5F);
    	
    	
    	long rmean = (r1 + r2) / 2;
        long r = r1 - r2;
        long g = g1 - g2;
        long b = b1 - b2;
        return Math.sqrt((((512 + rmean) * r * r) >> 8) + 4 * g * g + (((767 - rmean) * b * b) >>8));
    }

}
