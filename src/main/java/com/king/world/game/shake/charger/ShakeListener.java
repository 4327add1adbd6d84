package com.king.world.game.shake.charger;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

/**
 * Listens to the accelerometer from construction until it is unregistered. A reading whose
 * acceleration differs from the last one by more than FORCE_THRESHOLD is a shake; once no shake has
 * come for STOP_DELAY ms, onStop() is called once.
 */
public class ShakeListener implements SensorEventListener {
	private static final float FORCE_THRESHOLD = 5;
	private static final int STOP_DELAY = 500;
	/**
	 * Starts at rest, so a still phone's first reading is no shake.
	 */
	private float mLastForce = SensorManager.GRAVITY_EARTH;
	private Handler mHandler = new Handler();
	private OnShakeListener mShakeListener;
	private Runnable mStop = new Runnable() {
		@Override
		public void run() {
			mShakeListener.onStop();
		}
	};

	public interface OnShakeListener {
		public void onShake();

		public void onStop();
	}

	/**
	 * Registers at once; set a listener before readings arrive, as it is never null-checked.
	 */
	public ShakeListener(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		// A jolt of 25 against 9.81 differs by 15.19, which is over 5.
		float force = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		if (Math.abs(force - mLastForce) > FORCE_THRESHOLD) {
			mShakeListener.onShake();
			// Reposting restarts the 500 ms wait, so onStop runs once, after the last shake.
			mHandler.removeCallbacks(mStop);
			mHandler.postDelayed(mStop, STOP_DELAY);
		}
		mLastForce = force;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
