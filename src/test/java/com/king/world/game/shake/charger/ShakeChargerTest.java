/*
 * Drives the shake screen under Robolectric with an accelerometer added to the shadow
 * SensorManager, feeding it readings and battery broadcasts and checking the gauge, the label, the
 * battery image, the sound and the dialogs. A shake here is any reading far enough from the last,
 * so shake() alternates between a jolt and rest.
 */
package com.king.world.game.shake.charger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class ShakeChargerTest {
	private SensorManager sensors;
	private Sensor accelerometer;
	private ShakeCharger activity;
	private boolean jolted;

	/** Opens the shake screen as the home screen's Start button does, with an accelerometer. */
	@Before
	public void open() {
		// Gives every data source default media info, which the shadow media player needs before
		// it can prepare and play the charging sound.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before the activity is built, so ShakeListener's getDefaultSensor
		// call finds it.
		shadowOf(sensors).addSensor(accelerometer);
		activity = Robolectric.buildActivity(ShakeCharger.class,
				new Intent(RuntimeEnvironment.getApplication(), ShakeCharger.class)).setup().get();
	}

	private void accelerate(float x) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, 0, 0}).build());
	}

	/** One shake: a reading far from the last one, a jolt or the phone at rest again. */
	private void shake() {
		// Alternating keeps every call a shake: |25 − 9.81| ≈ 15.2 exceeds ShakeListener's
		// threshold of 5 both going up and coming back down.
		jolted = !jolted;
		accelerate(jolted ? 25 : SensorManager.GRAVITY_EARTH);
	}

	private void battery(int level) {
		// Delivered to the activity's registered receivers only once the main looper is idled.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachShakeChargesOnePercentWithAnimationAndDing() {
		assertEquals("0%", activity.tvGauge.getText().toString());
		assertEquals(R.drawable.bettery1, activity.imgBattery.getTag());
		// A reading at gravity equals ShakeListener's starting value, a difference of 0, so the
		// gauge must stay at 0%.
		accelerate(SensorManager.GRAVITY_EARTH);
		assertEquals("0%", activity.tvGauge.getText().toString());

		shake();
		assertEquals("1%", activity.tvGauge.getText().toString());
		assertEquals("CHARGING.......", activity.tvLabel.getText().toString());
		assertTrue(activity.imgBattery.getBackground() instanceof AnimationDrawable);
		assertTrue(activity.mPlayer.isPlaying());
	}

	@Test
	public void stoppingShowsTheStillImageOfTheLevel() {
		int[] levels = {24, 25, 49, 50, 74, 75, 89, 90, 99, 100};
		int[] images = {R.drawable.bettery1, R.drawable.bettery2, R.drawable.bettery2, R.drawable.bettery3,
				R.drawable.bettery3, R.drawable.bettery4, R.drawable.bettery4, R.drawable.bettery5,
				R.drawable.bettery5, R.drawable.bettery5};
		for (int i = 0; i < levels.length; i++) {
			// Setting level − 1 and then shaking once reaches the level itself, for example 24
			// then one shake gives 25% and bettery2; idling one second passes the 500 ms stop
			// delay so onStop shows the still image.
			battery(levels[i] - 1);
			shake();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(levels[i] + "%", activity.tvGauge.getText().toString());
			assertEquals("SHAKE TO CHARGE YOUR PHONE", activity.tvLabel.getText().toString());
			assertEquals(images[i], shadowOf(activity.imgBattery.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void shakingToFullShowsTheChargedDialogOnce() {
		// From 99 the first shake reaches 100; the later shakes must neither raise the gauge past
		// 100% nor show a second dialog.
		battery(99);
		shake();
		shake();
		assertEquals("Your Battery Charged", activity.tvLabel.getText().toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your Battery Fully Charged", shadowOf(dialog).getMessage());
		shake();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("100%", activity.tvGauge.getText().toString());

		// Both dialog buttons are clicked; between them they must start the store page and finish
		// the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("play.google.com/store/apps/details?id="));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void batteryBroadcastSetsTheCountAndFullShowsItsDialog() {
		battery(42);
		shake();
		assertEquals("43%", activity.tvGauge.getText().toString());
		// A broadcast level of 100 alone, with no shake, must bring up the "Full" dialog.
		battery(100);
		assertEquals("Full", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
