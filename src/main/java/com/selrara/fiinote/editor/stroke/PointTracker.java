/*
 * Generates evenly spaced points along the straight segment between the previous and the latest
 * position so a stroke can be drawn point by point. Call setStartPoint, then moveTo for each new
 * position, then nextPoint repeatedly until it returns false; it steps along whichever axis the
 * segment spans more widely.
 */
package com.selrara.fiinote.editor.stroke;

import android.graphics.PointF;

import com.selrara.fiinote.config.AppSettings;

public final class PointTracker {
	
	/**
	 * mode 0 steps along x with slope dy/dx, mode 1 along y with slope dx/dy, mode 2 gives only
	 * the end point; minStep is two density units.
	 */
	private float startX, startY, endX, endY, minStep;
	private float slope;
	private int mode, step;
	
	public PointTracker() {
		minStep = 2.f * AppSettings.density;
	}
	
	public final void setStartPoint(float x, float y) {
		startX = x;
		startY = y;
		endX = x;
		endY = y;
	}
	
	public final boolean nextPoint(PointF next, final float itemScale) {
		// 此处控制步长系数不能超过1
		float bestStep = 2 * itemScale;
		if(bestStep > 1) bestStep = 1;
		
		// Only the step counter's initial 0 yields the start point; moveTo sets it to 1, so later
		// segments start one step past their start.
		if(step == 0) {
			step++;
			next.x = startX;
			next.y = startY;
			return true;
		} else if(mode == 2) {
			next.x = endX;
			next.y = endY;
			return false; // end
		}
		
		if(mode == 0) {
			if(endX > startX) {
				next.x = startX + 1 / bestStep * step;
				if(next.x > endX) {
					next.x = endX;
					next.y = endY;
					return false; // end
				}
			} else {
				next.x = startX - 1 / bestStep * step;
				if(next.x < endX) {
					next.x = endX;
					next.y = endY;
					return false; // end
				}
			}
			
			next.y = slope * (next.x - startX) + startY;
			
			// 当结束点在开始点的下方，并且超过结束点，停止
			if((endY > startY && next.y > endY) ||
			   // 当结束点在开始点的上方，并且超过结束点，停止
			   (endY < startY && next.y < endY)) {
				next.x = endX;
				next.y = endY;
				return false; // end
			}
			
			step++;
		} else {
			if(endY > startY) {
				next.y  = startY + 1 / bestStep * step;
				if(next.y > endY) {
					next.x = endX;
					next.y = endY;
					return false; // end
				}
			} else {
				next.y  = startY - 1 / bestStep * step;
				if(next.y < endY) {
					next.x = endX;
					next.y = endY;
					return false; // end
				}
			}
			
			next.x = slope * (next.y - startY) + startX;
			
			// 当结束点在开始点的右方，并且超过结束点，停止
			if((endX > startX && next.x > endX) ||
			   // 当结束点在开始点的左方，并且超过结束点，停止
			   (endX < startX && next.x < endX)) {
				next.x = endX;
				next.y = endY;
				return false; // end
			}
			
			step++;
		}
		
		return true;
	}
	
	public final void moveTo(float x, float y) {
		startX = endX;
		startY = endY;
		endX = x;
		endY = y;
		
		// Example: from (0, 0) to (10, 3) with minStep 2 gives mode 0 and slope 0.3; with 1-unit
		// steps nextPoint yields (1, 0.3), (2, 0.6) and so on, and the step past x 10 returns (10,
		// 3) with false.
		if(Math.abs(endX - startX) >= minStep) {
			// 横向跨度足够：沿x步进
			slope = (endY - startY) / (endX - startX);
			mode = 0;
		}
		else if(Math.abs(endY - startY) >= minStep) {
			slope = (endX - startX) / (endY - startY);
			mode = 1;
		}
		else mode = 2; // 只拿头点好了
		step = 1; // in order to move to next point on next
	}
}
