/*
 * Shows the start screen: it starts an interstitial ad load, offers buttons for the charger
 * screen, rating and more apps, and fills a grid of promoted apps fetched from a catalog server.
 * When the device is online, onCreate starts AdDataFetch. Its worker thread calls getAdData, which
 * posts this package name and parses the JSON "data" array into arrAdData, then either keeps every
 * entry or copies four distinct random ones into arraydata, and posts message 0 to data_handler.
 * data_handler then calls showAd on the UI thread to build the grid, where each tile opens a
 * confirm-then-open-store dialog. The adshow flag links the back key handler and the ad listener,
 * so an ad that finishes loading after the user leaves is not shown.
 */
package com.king.world.game.shake.charger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.king.world.game.shake.charger.linkclass.AdData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rampo.updatechecker.UpdateChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends Activity {
	String response;
	String package_name;
	GridView gridView;
	ArrayList<Integer> random;
	DisplayImageOptions image_loader_options;
	InterstitialAd interstitialAd;
	RecordHolder recordHolder;
	static Boolean click = false;
	/**
	 * Opens the ShakeCharger screen without finishing this activity.
	 */
	public void Start(View v) {
		Intent intent = new Intent(FirstActivity.this, ShakeCharger.class);
		startActivity(intent);

	}

	/**
	 * Tries the store app's market: scheme first; if no activity can handle it, the
	 * ActivityNotFoundException branch opens the web listing for the same package id.
	 */
	public void Rateapp(View v) {
		Uri uri = Uri.parse("market://details?id="
				+ getApplicationContext().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ getApplicationContext().getPackageName())));
		}
	}

	public void Moreapp(View v) {
		String moreappslink = getString(R.string.more_url);
		// This has no fallback branch, so if no installed app handles the link, startActivity
		// throws ActivityNotFoundException.
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreappslink));
		startActivity(myIntent);

	}

	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstpage);
		UpdateChecker checker = new UpdateChecker(this);
        checker.start();

		// The ad is shown from onAdLoaded only while adshow is still true, so the moment the load
		// finishes decides whether it appears.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.Admob_interstitial));
		Toast.makeText(this, "Please wait ad loading...", 100).show();
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (adshow) {
					interstitialAd.show();
				}

			}

			// A failed load leaves the screen without an interstitial and nothing retries.
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		// mContext must be set before AdDataFetch starts, because getAdData reads the package name
		// through it and showAd uses it to inflate views.
		mContext = this;
		image_loader.init(ImageLoaderConfiguration
				.createDefault(FirstActivity.this));
		// Loading, empty-URI and failure states all show the same placeholder; images are cached
		// in memory and on disk and decoded as RGB_565, two bytes per pixel.
		image_loader_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.exit_sample_loading)
				.showImageForEmptyUri(R.drawable.exit_sample_loading)
				.showImageOnFail(R.drawable.exit_sample_loading).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Without a connection no fetch starts, so static_lay is never made visible by this code.
		if (isOnline()) {
			new AdDataFetch().execute();
		}
		// Pressing home sends the task back, finishes this activity and ends the whole process, so
		// the next launch starts fresh.
		HomeWatcher mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				Log.e("Home::", "On Home Called...");
				moveTaskToBack(true);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());

			}

			@Override
			public void onHomeLongPressed() {
			}
		});
		mHomeWatcher.startWatch();
	}

	/**
	 * This flag is cleared by the back key, which stops a late onAdLoaded from showing the
	 * interstitial over the exit screen.
	 */
	boolean adshow = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// On back, the pending ad is marked unwanted, ExitActivity opens and this activity
		// finishes; keyCode is rewritten so the super call below receives KEYCODE_1 instead of a
		// back key.
		case KeyEvent.KEYCODE_BACK:
			keyCode = KeyEvent.KEYCODE_1;
			adshow = false;
			Intent i = new Intent(getApplicationContext(), ExitActivity.class);
			startActivity(i);
			finish();
			break;

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true only when an active network exists and is connecting or connected, available
	 * and connected; with no active network netInfo is null and the result is false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}

	String link = "http://appcatalog.example/catalog/front_catalog.php";
	/**
	 * arrAdData collects every kept entry from the response; arraydata receives the random four
	 * when there are at least four.
	 */
	ArrayList<AdData> arrAdData = new ArrayList<AdData>();
	ArrayList<AdData> arraydata = new ArrayList<AdData>();
	protected ImageLoader image_loader = ImageLoader.getInstance();
	/**
	 * Built on the main thread, so handleMessage runs on the UI thread and can touch views. Only
	 * what == 0 is handled; the 99 sent on error is ignored. With 1–3 entries all of them are
	 * shown, and with 4 or more four random ones are shown.
	 */
	private Handler data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (arrAdData.size() > 0 && arrAdData.size() <= 3) {
					showAd(arrAdData);
				} else if (arraydata.size() >= 4) {
					showAd(arraydata);
				}
				break;
			}
		}
	};

	/**
	 * Each call inflates a new grid layout and adds it into static_lay. The two size checks set
	 * isshow for any non-empty list, so every non-empty arr is shown. A tap on tile N reads
	 * arr.get(N) to build the store prompt.
	 */
	private void showAd(final ArrayList<AdData> arr) {
		if (arr.size() > 0) {
			boolean isshow = false;
			if (arr.size() >= 4) {
				isshow = true;
			} else if (arr.size() > 0 && arr.size() <= 3) {
				isshow = true;
			}

			if (isshow) {
				RelativeLayout layout = findViewById(R.id.static_lay);
				layout.setVisibility(View.VISIBLE);
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View child = inflater.inflate(R.layout.fixapplink_layout, null);
				layout.addView(child);
				gridView = child.findViewById(R.id.gridView1);
				GridViewAdapter listAdapter = new GridViewAdapter(mContext,
						R.layout.fixapplink_listitem, arr);
				gridView.setAdapter(listAdapter);

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						gotoAppStore(arr.get(position).getApp_name(), arr
								.get(position).getPackage_name());
					}
				});
			}
		}
	}

	/**
	 * Rows are recycled through their tag: a fresh row gets a new RecordHolder, and a recycled row
	 * reuses the holder stored on it. The current holder is kept in the activity field
	 * recordHolder, which each getView call overwrites.
	 */
	private class GridViewAdapter extends ArrayAdapter<AdData> {
		Context context;
		int layoutResourceId;
		ArrayList<AdData> data = new ArrayList<AdData>();

		public GridViewAdapter(Context context, int layoutResourceId,
				ArrayList<AdData> arrdata) {
			super(context, layoutResourceId, arrdata);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = arrdata;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				recordHolder = new RecordHolder();
				recordHolder.appIcon = row.findViewById(R.id.appicon);
				recordHolder.appName = row.findViewById(R.id.appname);

				row.setTag(recordHolder);
			}
			recordHolder = (RecordHolder) row.getTag();

			AdData item = data.get(position);
			// The icon is fetched by URL through the shared ImageLoader with its default display
			// options; the name is set directly.
			image_loader.displayImage(item.getApp_icon(), recordHolder.appIcon);
			recordHolder.appName.setText(item.getApp_name());

			return row;

		}

	}

	/**
	 * View holder stored as the row tag, so each inflated row runs findViewById only once.
	 */
	static class RecordHolder {
		ImageView appIcon;
		TextView appName;
	}

	/**
	 * The dialog cannot be dismissed by back or outside tap. Yes opens the package in the store
	 * app and falls back to the web listing if no app handles market:, while No only closes.
	 */
	private void gotoAppStore(final String app_name, final String packName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(app_name);
		builder.setCancelable(false);
		builder.setMessage(
				"Are you sure you want to open " + app_name + " in Play Store?")
				.setCancelable(false).setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								try {
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://details?id="
															+ packName)));
								} catch (ActivityNotFoundException anfe) {
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ packName)));
								}
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@SuppressLint("NewApi")
	private void getAdData() {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		HttpPost httpPost = new HttpPost(link);
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>(3);
			param.add(new BasicNameValuePair("packagename", mContext
					.getPackageName()));
			httpPost.setEntity(new UrlEncodedFormEntity(param));
			try {
				response = EntityUtils.toString(httpClient.execute(httpPost)
						.getEntity());
			} catch (Exception e) {
				e.toString();
			}
			Log.i("Response : ", response);
			JSONObject jsonObject = new JSONObject(response);
			JSONArray dataArray = jsonObject.getJSONArray("data");

			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject jsonobject = dataArray.getJSONObject(i);

				String app_name = jsonobject.getString("app_name");
				String app_packagename = jsonobject.getString("package_name");
				String app_icon = jsonobject.getString("app_icon");

				package_name = getApplicationContext().getPackageName().trim();
				// Skip this app itself
				if (!app_packagename.equals(package_name)) {
					AdData data = new AdData();
					data.setApp_name(app_name);
					data.setPackage_name(app_packagename);
					data.setApp_icon(app_icon);

					arrAdData.add(data);
					// Each kept entry republishes the list to AdData's static field, so
					// AdData.getArrAdData returns this same list object.
					AdData.setArrAdData(arrAdData);
				}

			}
		} catch (JSONException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * The network call runs in doInBackground; results reach the UI only through data_handler
	 * messages, and onPostExecute adds nothing.
	 */
	private class AdDataFetch extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				getAdData();
				// Example: 2 entries send message 0 and the handler shows both, while 0 entries
				// send no message and the grid stays hidden.
				if (arrAdData.size() > 0 && arrAdData.size() <= 3) {
					data_handler.sendMessage(data_handler.obtainMessage(0));
				} else if (arrAdData.size() >= 4) {
					// Pick 4 distinct random entries
					Random rand = new Random();
					arraydata = new ArrayList<AdData>(4);
					random = new ArrayList<Integer>(4);

					// n advances only on an index not drawn before. With 4 entries the loop ends
					// once indexes 0–3 have all been drawn. The enclosing size check ensures there
					// are at least four candidates, which the loop needs to finish.
					for (int n = 0; n < 4;) {
						int num = rand.nextInt(arrAdData.size());
						if (!random.contains(num)) {
							random.add(num);
							arraydata.add(arrAdData.get(num));
							n++;
						}
					}
					data_handler.sendMessage(data_handler.obtainMessage(0));
				}
			} catch (Exception e) {
				// Any exception sends message 99, which data_handler has no case for.
				data_handler.sendMessage(data_handler.obtainMessage(99));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
}
