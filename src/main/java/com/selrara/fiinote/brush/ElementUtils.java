/*
 * Builds straight two-point line shapes. createElement puts the tool's alpha into a new
 * PathShape's colour, and updatePoints rebuilds the path, optional arrowheads and padded bounds
 * from the first two stored points. The static tests sort arrowless type-2 shapes into
 * near-horizontal or near-vertical lines.
 */
package com.selrara.fiinote.brush;

import android.graphics.Path;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;

public class ElementUtils extends ShapeTool{

	protected ElementUtils(int type){
		super(type,true,51,0,0);
	}

	public ElementUtils() {
		super(2,false,0xFF,17,1);
	}

	/**
	 * True only for arrowless type-2 shapes whose vertical span is under 0.4 of the horizontal
	 * span. From (0,0) to (100,30), 30 < 40 gives true, and a zero-length line gives false.
	 */
	public static boolean isHorizontalLine(PathShape shape){
		if(shape.type!=2 
				|| (shape.styleFlags & 0x38)!=0)//has arrow
			return false;
		return Math.abs(shape.points[1] - shape.points[3]) < 0.4f * Math.abs(shape.points[0] - shape.points[2]);
	}

	public static boolean isVerticalLine(PathShape shape){
		if(shape.type!=2 
				|| (shape.styleFlags & 0x38)!=0)//has arrow
			return false;
		return Math.abs(shape.points[0] - shape.points[2]) < 0.4f * Math.abs(shape.points[1] - shape.points[3]);
	}


	@Override
	public Element createElement(int rgb,float[] points,float scaleT){
		// The low 24 bits of rgb keep the hue and the tool's alpha fills the top byte. The width
		// is divided by scaleT, so width 4 at density 2 and scaleT 2 stays 4.
		return new PathShape(type,(rgb&0xFFFFFF)|(this.alpha<<24),width * AppSettings.density/scaleT, 
				color, points,true,null,false);
	}

	/**
	 * Needs at least four floats (two points); with fewer, the path and bounds keep their old
	 * values.
	 */
	@Override
	public final void updatePoints(PathShape shape) {
		if(shape.pointCount<4)
			return;
		//read the end points
		float p1x=shape.points[0];
		float p1y=shape.points[1];
		float p2x=shape.points[2];
		float p2y=shape.points[3];

		//apply changes
		shape.path.rewind();
		shape.path.moveTo(p1x, p1y);
		shape.path.lineTo(p2x, p2y);

		//update arrows
		if(!this.solid && this.color!=-1 ){
			Path path=shape.path;
			// Bit 0x8 or 0x20 calls addArrow with the points in reverse order, and 0x10 or 0x20
			// calls it in forward order, so 0x20 alone adds both. The block is skipped when color
			// is -1.
			if( 8==(shape.styleFlags & 0x8) 
					||32==(shape.styleFlags & 0x20)	){
				addArrow(shape.strokeWidth,p2x, p2y, p1x, p1y, path);
			}
			if( 16==(shape.styleFlags & 0x10) 
					||32==(shape.styleFlags & 0x20)	){
				addArrow(shape.strokeWidth, p1x, p1y, p2x, p2y, path);
			}
		}

		{
			//update bounds
			float left;
			float top;
			float right;
			float bot;
			// The bounds are the endpoints' box, sorted per axis and grown on every side by
			// getSpacing.
			int spacing=getSpacing(shape);
			if(p2x>p1x){
				left=p1x;
				right=p2x;
			}else{
				right=p1x;
				left=p2x;
			}
			if(p2y>p1y){
				top=p1y;
				bot=p2y;
			}else{
				bot=p1y;
				top=p2y;
			}
			shape.bounds.set(left-spacing, top-spacing, right+spacing, bot+spacing);
		}
	}

}
