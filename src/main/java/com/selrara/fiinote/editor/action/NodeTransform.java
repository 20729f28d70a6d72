/*
 * Holds one element's transform for TransformGroupAction: scale, skew, translation and a pivot.
 * skewY starts at 0 because the constructor takes no skew.
 */
package com.selrara.fiinote.editor.action;

import com.selrara.fiinote.brush.model.Element;

public final class NodeTransform
{
	float scaleX,skewY,transX,transY;
	float pivotX,pivotY;
	Element target;
	public NodeTransform(Element target,float scaleX,float transX,float transY,float pivotX,float pivotY)
	{
		this.target=target;
		this.scaleX=scaleX;
		skewY=0;
		this.transX=transX;
		this.transY=transY;
		this.pivotX=pivotX;
		this.pivotY=pivotY;
	}
}
