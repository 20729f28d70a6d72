package com.huawei.stylus.penengine.estimate;

/**
 * Stand-in for the stylus engine's touch point (position, pressure, tilt, time); the engine itself
 * is a device feature and is not rebuilt.
 */
public class HwMotionEventInfo {

	private float x, y, pressure, tilt;
	private long eventTime;

	public HwMotionEventInfo(float x, float y, float pressure, float tilt, long eventTime) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
		this.tilt = tilt;
		this.eventTime = eventTime;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}
}
