/*
 * Watches accelerometer events. When the total acceleration reaches the threshold, it starts a new
 * thread that runs successShake. The volatile shaking flag drops further triggers until that run
 * ends. A subclass supplies successShake; registering the listener with a SensorManager is left to
 * the caller.
 */
package com.ds365.order.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：加速度超过两倍重力时算一次摇动，在子线程中回调successShake，回调结束前不再回调
 */
public abstract class ShakeListener implements SensorEventListener {

	// 摇动阈值：合加速度超过两倍重力
	private static final float SHAKE_THRESHOLD = SensorManager.GRAVITY_EARTH * 2;
	protected Context context;
	// 正在执行回调
	private volatile boolean shaking = false;

	public ShakeListener(Context context) {
		this.context = context;
	}

	/** 摇动成功，在子线程中调用 */
	public abstract void successShake();

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events from other sensor types are ignored, but an event with no sensor object is still
		// processed.
		if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Magnitude across the three axes. For example, (0, 9.8, 19.6) gives about 21.9, which is
		// above 2 × 9.81 ≈ 19.6, so it triggers.
		if (shaking || Math.sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD) {
			return;
		}
		shaking = true;
		new Thread() {
			public void run() {
				try {
					successShake();
				} finally {
					// Reset in finally, so an exception thrown by successShake still allows later
					// shakes.
					shaking = false;
				}
			}
		}.start();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
