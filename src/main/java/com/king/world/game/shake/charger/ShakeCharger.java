/*
 * Runs a charging screen whose displayed percentage rises by one per shake, with an animation and
 * a sound; when shaking stops, a static battery image for the current level replaces the
 * animation. The field gaugeCounter is shared by the shake callbacks and a battery broadcast
 * receiver, which overwrites it with the system-reported level on each broadcast. At 100, a shake
 * opens a fully charged dialog once, while the receiver shows its own Full dialog every time it
 * reports 100. onDestroy unregisters the receiver and the shake listener and releases the sound
 * player.
 */
package com.king.world.game.shake.charger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("NewApi")
public class ShakeCharger extends Activity {
	MediaPlayer mPlayer;
	private AnimationDrawable frameAnimation;
	ShakeListener mShaker;
	TextView tvLabel, tvGauge;
	ImageView imgBattery;
	Object imgTag;
	int gaugeCounter;
	AlertDialog fullyChargedDialog = null;
	int counter = 0;
	Boolean popup = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shakecharger);
		
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		tvLabel = findViewById(R.id.tv_label);
		tvGauge = findViewById(R.id.tv_gauge);
		imgBattery = findViewById(R.id.img_battery);
		this.registerReceiver(this.batteryInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		tvGauge.setText(String.valueOf(gaugeCounter) + "%");

		// Only the view's tag is set here from the current level; onStop below changes the visible
		// background.
		if (gaugeCounter < 25) {
			imgBattery.setTag(R.drawable.bettery1);
		} else if (gaugeCounter >= 25 && gaugeCounter < 50) {
			imgBattery.setTag(R.drawable.bettery2);
		} else if (gaugeCounter >= 50 && gaugeCounter < 75) {
			imgBattery.setTag(R.drawable.bettery3);
		} else if (gaugeCounter >= 75 && gaugeCounter < 90) {
			imgBattery.setTag(R.drawable.bettery4);
		} else if (gaugeCounter >= 90 && gaugeCounter <= 100) {
			imgBattery.setTag(R.drawable.bettery5);
		}

		mShaker = new ShakeListener(this);
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {

				// At 100 the gauge stops rising, and popup limits the fully charged dialog to one
				// showing per activity instance.
				if (gaugeCounter == 100) {
					if (popup == false) {
						popup = true;
						tvLabel.setText("Your Battery Charged");
						prankMessage();
					}
				} else {
					// counter resets as soon as it reaches 1, so every shake adds exactly one
					// percent: 40 becomes 41 after one shake.
					counter++;
					if (counter == 1) {
						counter = 0;
						gaugeCounter++;

						tvGauge.setText(String.valueOf(gaugeCounter) + "%");
					}

					tvLabel.setText("CHARGING.......");
					// The frame animation is reassigned and restarted on every shake, while the
					// player is created once and then reused.
					imgBattery.setBackgroundResource(R.drawable.frame_animation);
					frameAnimation = (AnimationDrawable) imgBattery.getBackground();

					frameAnimation.start();
					if (mPlayer == null) {
						mPlayer = MediaPlayer.create(getApplicationContext(),
								R.raw.ding);
						mPlayer.start();
					} else {
						mPlayer.start();
					}

				}
			}

			// Called when shaking stops. It replaces the animation with a static image by level:
			// below 25 bettery1, 25–49 bettery2, 50–74 bettery3, 75–89 bettery4, 90–100
			// bettery5.
			@Override
			public void onStop() {

				tvGauge.setText(String.valueOf(gaugeCounter) + "%");

				if (gaugeCounter < 25) {
					imgBattery.setBackgroundResource(R.drawable.bettery1);
				} else if (gaugeCounter >= 25 && gaugeCounter < 50) {
					imgBattery.setBackgroundResource(R.drawable.bettery2);
				} else if (gaugeCounter >= 50 && gaugeCounter < 75) {
					imgBattery.setBackgroundResource(R.drawable.bettery3);
				} else if (gaugeCounter >= 75 && gaugeCounter < 90) {
					imgBattery.setBackgroundResource(R.drawable.bettery4);
				} else if (gaugeCounter >= 90 && gaugeCounter <= 100) {
					imgBattery.setBackgroundResource(R.drawable.bettery5);
				}

				tvLabel.setText("SHAKE TO CHARGE YOUR PHONE");

			}
		});
	}

	/**
	 * Non-cancelable dialog: the rate button opens a fixed store listing, and cancel calls
	 * onBackPressed before dismissing.
	 */
	protected void prankMessage() {

		fullyChargedDialog = new AlertDialog.Builder(ShakeCharger.this)
				.setMessage("Your Battery Fully Charged")
				.setCancelable(false)
				.setPositiveButton("Rate this App",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=com.example.shake.battery.charger")));

							}
						})
				.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
						fullyChargedDialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// This matches the registration in onCreate; Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered.
		unregisterReceiver(batteryInfoReceiver);
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mShaker);
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}

	public BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			// The level is read as-is, and -1 is used if the intent lacks EXTRA_LEVEL.
			gaugeCounter = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

		
			// A new Full dialog opens on every broadcast that reports 100, so repeated updates at
			// full charge stack dialogs.
			if (gaugeCounter == 100) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctxt);
				alertDialogBuilder.setTitle("Charging level");

				alertDialogBuilder.setMessage("Full").setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}

		}
	};

}
