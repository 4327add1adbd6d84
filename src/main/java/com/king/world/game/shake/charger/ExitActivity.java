package com.king.world.game.shake.charger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Exit screen, opened by Back on the home screen. Yes leaves the app (the home screen has already
 * finished); No opens the home screen again.
 */
public class ExitActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit);
	}

	/**
	 * Finishing here leaves the app, as the home screen finished when Back opened this one.
	 */
	public void Yes(View v) {
		finish();
	}

	public void No(View v) {
		startActivity(new Intent(ExitActivity.this, FirstActivity.class));
		finish();
	}
}
