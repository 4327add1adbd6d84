// Stand-in for the UpdateChecker library: its check needs the Play Store, which can't be had here,
// so it finds no newer version and shows nothing.
package com.rampo.updatechecker;

import android.app.Activity;

public class UpdateChecker {
	public UpdateChecker(Activity activity) {
	}

	/**
	 * Does nothing; the library checks the Play Store.
	 */
	public void start() {
	}
}
