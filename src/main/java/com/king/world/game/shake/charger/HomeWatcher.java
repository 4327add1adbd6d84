package com.king.world.game.shake.charger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the Home key. Android sends ACTION_CLOSE_SYSTEM_DIALOGS with the extra "reason" set to
 * "homekey" for Home and "recentapps" for the recent-apps (long press) key.
 */
public class HomeWatcher {
	private Context mContext;
	private OnHomePressedListener mListener;

	public interface OnHomePressedListener {
		public void onHomePressed();

		public void onHomeLongPressed();
	}

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	/**
	 * Set the listener first: the receiver calls it with no null check.
	 */
	public void startWatch() {
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String reason = intent.getStringExtra("reason");
				// The reason may be absent; comparing from the literal side keeps a null reason
				// harmless, and other reasons are ignored.
				if ("homekey".equals(reason)) {
					mListener.onHomePressed();
				} else if ("recentapps".equals(reason)) {
					mListener.onHomeLongPressed();
				}
			}
		}, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
}
