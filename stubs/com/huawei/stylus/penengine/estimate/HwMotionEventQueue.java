package com.huawei.stylus.penengine.estimate;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the stylus engine's input queue: the points handed to the predictor.
 */
public class HwMotionEventQueue {

	private final List<HwMotionEventInfo> queue = new ArrayList<HwMotionEventInfo>();

	public void fill(List<HwMotionEventInfo> events) {
		queue.clear();
		queue.addAll(events);
	}

	public void clear() {
		queue.clear();
	}

	public List<HwMotionEventInfo> getQueue() {
		return queue;
	}
}
