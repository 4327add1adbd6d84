/*
 * Drives the home screen under Robolectric against a local CatalogServer: each test serves a
 * catalog, opens the launcher activity with its link pointed at that server, waits for the catalog
 * fetch, and then checks the grid, the three buttons, Back, Home and item taps. tearDown stops the
 * server and clears the image loader, so no test sees another's state.
 */
package com.king.world.game.shake.charger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import catalog.CatalogServer;
import com.king.world.game.shake.charger.linkclass.AdData;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by serve() and stopped in tearDown; it stays null in a test that never serves.
	 */
	private CatalogServer server;

	@After
	public void tearDown() {
		// ImageLoader.getInstance() hands every test the same shared instance, so it is destroyed
		// after each test to keep one test's loader state out of the next.
		ImageLoader.getInstance().destroy();
		if (server != null) {
			server.stop();
		}
	}

	private String serve(List<String[]> catalog) throws Exception {
		server = new CatalogServer(catalog);
		return server.link();
	}

	/** Opens the launcher activity that the manifest declares, its catalog at link. */
	private FirstActivity open(String link) throws Exception {
		// The class is taken from the manifest's launch intent instead of being named, so the cast
		// below also checks that FirstActivity is the declared launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		FirstActivity activity = (FirstActivity) controller.get();
		// The link is set after building but before setup(), so it is already in place when
		// setup() runs the activity's lifecycle callbacks.
		activity.link = link;
		controller.setup();
		// The catalog fetch runs on AsyncTask's serial executor: a task queued after it ends later.
		CountDownLatch fetched = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		// Fails the test if the queued marker has not run within 10 seconds.
		assertTrue(fetched.await(10, TimeUnit.SECONDS));
		// Idling the main looper then runs what the finished task posted back, such as its
		// onPostExecute.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Builds a catalog entry per name, for example "A" becomes {"A", "com.example.A", "icon.png"};
	 * with no names the catalog is empty.
	 */
	private static List<String[]> entries(String... names) {
		String[][] entries = new String[names.length][];
		for (int i = 0; i < names.length; i++) {
			entries[i] = new String[] {names[i], "com.example." + names[i], "icon.png"};
		}
		return Arrays.asList(entries);
	}

	/** The packages of the grid's entries. */
	private static List<String> shown(Activity activity) {
		GridView grid = activity.findViewById(R.id.gridView1);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			shown.add(((AdData) grid.getItemAtPosition(i)).getPackage_name());
		}
		return shown;
	}

	/**
	 * Returns the index-th child of the layout's root view, so the tests depend on the layout's
	 * order: indices 0 to 2 on the home screen, and 1 and 2 on the exit screen.
	 */
	private static View button(Activity activity, int index) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}

	@Test
	public void launchShowsToastAdAndTheDataFilesCatalog() throws Exception {
		// The entries come from the tab-separated file stubs/catalog.txt, read by
		// CatalogServer.read.
		FirstActivity activity = open(serve(CatalogServer.read("stubs/catalog.txt")));
		assertEquals("Please wait ad loading...", ShadowToast.getTextOfLatestToast());

		assertEquals(View.VISIBLE, activity.findViewById(R.id.static_lay).getVisibility());
		assertEquals(Arrays.asList("com.example.torch", "com.example.compass", "com.example.level"), shown(activity));
		GridView grid = activity.findViewById(R.id.gridView1);
		ImageView icon = grid.getChildAt(0).findViewById(R.id.appicon);
		assertEquals("Torch Light", ((TextView) grid.getChildAt(0).findViewById(R.id.appname)).getText());
		// The icon loads off the main thread, so this polls up to 100 times at 50 ms (five seconds
		// in all), idling the looper each time so the loaded result can reach the view.
		for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void buttonsOpenShakeScreenStoreAndMoreApps() throws Exception {
		FirstActivity activity = open(serve(entries()));
		button(activity, 0).performClick();
		assertEquals(ShakeCharger.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		button(activity, 1).performClick();
		assertEquals("market://details?id=" + app.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
		button(activity, 2).performClick();
		assertEquals(activity.getString(R.string.more_url),
				shadowOf(activity).getNextStartedActivity().getDataString());

		// With no store app, only a browser takes the web store page.
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(app).checkActivities(true);
		button(activity, 1).performClick();
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backOpensExitScreenWhoseYesLeavesAndNoReturns() throws Exception {
		FirstActivity activity = open(serve(entries()));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent exit = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowDialog.getLatestDialog());

		// Yes and No are each tried on a fresh exit screen built from the same intent, so one
		// click cannot affect the other.
		ExitActivity yes = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		button(yes, 1).performClick();
		assertTrue(yes.isFinishing());
		assertNull(shadowOf(yes).getNextStartedActivity());
		ExitActivity no = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		button(no, 2).performClick();
		assertTrue(no.isFinishing());
		assertEquals(FirstActivity.class.getName(),
				shadowOf(no).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeKeyFinishesAndKillsTheProcess() throws Exception {
		FirstActivity activity = open(serve(entries()));
		// The reason "recentapps" reaches onHomeLongPressed, which must leave the screen open;
		// only "homekey" below should finish it.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// ShadowProcess records the process ids passed to Process.killProcess, which is how the
		// kill is seen here.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void fiveEntriesShowFourDistinctOnes() throws Exception {
		// Five served entries must give exactly four grid entries, with no package shown twice.
		List<String> shown = shown(open(serve(entries("A", "B", "C", "D", "E"))));
		assertEquals(4, shown.size());
		assertEquals(4, new HashSet<String>(shown).size());
	}

	@Test
	public void offlineOrFailingServerLeavesTheGridHidden() throws Exception {
		String link = serve(entries("A"));
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network reads as offline; the saved network is put back before the second
		// case.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(View.GONE, open(link).findViewById(R.id.static_lay).getVisibility());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network back but the server stopped, the fetch fails and the grid must still
		// stay GONE.
		server.stop();
		assertEquals(View.GONE, open(link).findViewById(R.id.static_lay).getVisibility());
	}

	@Test
	public void tappingAnEntryOffersItsStorePage() throws Exception {
		FirstActivity activity = open(serve(entries("Compass")));
		GridView grid = activity.findViewById(R.id.gridView1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to open Compass in Play Store?", shadowOf(dialog).getMessage());
		// Confirming the dialog should open the store page of the tapped entry's package.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.example.Compass",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
