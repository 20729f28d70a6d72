/*
 * Holds mutable per-cell drawing state that the animation listeners write and the lock pattern
 * view reads.
 */
package com.selrara.fiinote.android;

import com.selrara.fiinote.android.animation.AnimationValue;

public final class CellState 
{
	public float alpha;
	public float scale = 1.0f;
	public float startRadius = 0.0f;
	public float endRadius = 1.0f;
	/**
	 * Float.MIN_VALUE is the smallest positive float, not zero.
	 */
	public float radius = Float.MIN_VALUE;
	public float offset = Float.MIN_VALUE;
	public AnimationValue animator;
}
