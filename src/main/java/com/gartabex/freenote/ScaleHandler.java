package com.gartabex.freenote;

import android.view.ScaleGestureDetector;

import com.gartabex.freenote.paint.PicLayer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Pinch on the floating picture, reached through a proxy of the scale gesture listener: the layer
 * scales with the fingers, and initialScale is positive while a pinch goes on.
 */
final class ScaleHandler implements InvocationHandler {
	private final FreeNote activity;

	ScaleHandler(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("onScaleBegin")) {
			activity.initialScale = 1;
			return Boolean.TRUE;
		}
		if (name.equals("onScale")) {
			float f = ((ScaleGestureDetector) args[0]).getScaleFactor();
			PicLayer layer = activity.picView.layer;
			if (layer != null && f > 0) {
				layer.scale(f);
				activity.picView.isDirty = true;
				activity.picView.invalidate();
			}
			return Boolean.TRUE;
		}
		if (name.equals("onScaleEnd")) {
			activity.initialScale = -1;
			return null;
		}
		if (name.equals("equals")) return proxy == args[0];
		if (name.equals("hashCode")) return System.identityHashCode(proxy);
		if (name.equals("toString")) return "ScaleHandler";
		return null;
	}
}
