package com.huawei.stylus.penengine.estimate;

import java.util.List;

/**
 * Plain stand-in for the stylus engine's stroke predictor, a device feature: it reports the
 * feature as missing, so the app draws without predicted points.
 */
public final class HwStrokeEstimate {

	public static boolean isFeatureEnable() {
		return false;
	}

	public static void setRefreshRate(int frameMillis) {
	}

	/** Answers -1: no predicted points. */
	public static int getEstimateEvent(List<HwMotionEventInfo> input, List<HwMotionEventInfo> output) {
		return -1;
	}
}
