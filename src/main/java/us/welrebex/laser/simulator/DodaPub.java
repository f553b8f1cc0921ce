/*
 * Builds the app's ad and notice views at runtime and attaches them to the host activity. Banners
 * go into a layout the caller names, the cookie notice goes into the root FrameLayout found at
 * construction, and every dialog passes through show(), which records it. Two counters set how
 * often things appear: interstitial_cont lives only in this object, while rate_cont is kept in the
 * "doda" preferences and survives relaunches. finish() dismisses all recorded dialogs at once.
 */
package us.welrebex.laser.simulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The app's notices and ads: banner, interstitial, cookie notice, exit dialog and rate request.
 * The ad network behind the banner and the interstitial is not rebuilt here (a stand-in): where an
 * ad would show, a plain placeholder that reads as an ad shows instead.
 */
public class DodaPub {
	Activity activity;
	FrameLayout root;
	SharedPreferences prefs;
	/**
	 * Grows with each show() call and is emptied only by finish(), so dialogs the user already
	 * closed stay listed until then.
	 */
	ArrayList<Dialog> dialogs = new ArrayList<Dialog>();
	/**
	 * The last notice built, kept so the Accept handler can remove it; stays null when the notice
	 * was already accepted.
	 */
	View cookies;
	/**
	 * Calls since the last interstitial; it is not saved, so a new instance starts again from
	 * zero.
	 */
	int interstitial_cont = 0;

	public DodaPub(Activity activity, int root_id){
		this.activity = activity;
		// The cast needs root_id to name a FrameLayout; any other view type throws
		// ClassCastException here.
		root = (FrameLayout)activity.findViewById(root_id);
		prefs = activity.getSharedPreferences("doda", Context.MODE_PRIVATE);
	}

	// AD PLACEHOLDER, HEIGHT IN DP
	private TextView ad(int height){
		TextView tv = new TextView(activity);
		tv.setText("Ad");
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.LTGRAY);
		tv.setTextColor(Color.BLACK);
		// Converts dp to pixels and truncates, e.g. 50 dp at density 1.5 gives 75 px; a height of
		// 0 sets no minimum.
		tv.setMinHeight((int)(height * activity.getResources().getDisplayMetrics().density));
		return tv;
	}

	private void show(Dialog dialog){
		dialog.show();
		dialogs.add(dialog);
	}

	/**
	 * Each call adds one more 50 dp view to the named ViewGroup, so calling twice gives two
	 * banners.
	 */
	public void ads_banner(int layout_id){
		((ViewGroup)activity.findViewById(layout_id)).addView(ad(50), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	// ONE AD EVERY "every" CALLS; "now" SHOWS ONE AT ONCE
	public void ads_interstitial(boolean now, int every){
		// Counted before the test, e.g. with every = 3 calls one and two return and call three
		// shows and resets; every <= 1 shows on each call.
		interstitial_cont++;
		if(now || interstitial_cont >= every){
			// A forced ("now") ad also resets the count, so the next periodic ad is counted from
			// here.
			interstitial_cont = 0;
			final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			TextView tv = ad(0);
			tv.setText("Ad\n\n(tap to close)");
			// Tapping anywhere on the full-screen text closes the ad.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(tv);
			show(dialog);
		}
	}

	public void showCookies(){
		// Returns before building anything, so cookies keeps its old value, null on a fresh
		// instance.
		if(prefs.getBoolean("cookies_accepted", false)){
			return;
		}
		LinearLayout notice = new LinearLayout(activity);
		notice.setBackgroundColor(Color.DKGRAY);
		TextView tv = new TextView(activity);
		tv.setText("This app uses cookies.");
		tv.setTextColor(Color.WHITE);
		// Zero width with weight 1 gives the text whatever width the button leaves.
		notice.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button bt = new Button(activity);
		bt.setText("Accept");
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit().putBoolean("cookies_accepted", true).apply();
				root.removeView(cookies);
			}
		});
		notice.addView(bt);
		cookies = notice;
		// Gravity.TOP pins the notice over the top of the root, drawn above earlier children.
		root.addView(notice, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	// HEIGHT IN DP OF THE DIALOG'S AD SPACE
	public void showExitDialog(int ad_height){
		// The ad view sits between the message and the buttons; "No" has no listener and only
		// closes the dialog.
		show(new AlertDialog.Builder(activity)
				.setMessage("Exit the app?")
				.setView(ad(ad_height))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setNegativeButton("No", null)
				.create());
	}

	// ASKS ON THE n-TH CALL, COUNTED ACROSS LAUNCHES
	public void rateApp(int n){
		// Incremented and saved on every call before the comparison, so with n = 2 only the second
		// call asks; later calls exceed n and never ask again, and n <= 0 never asks.
		int cont = prefs.getInt("rate_cont", 0) + 1;
		prefs.edit().putInt("rate_cont", cont).apply();
		if(cont != n){
			return;
		}
		show(new AlertDialog.Builder(activity)
				.setMessage("Do you like the app? Rate it!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Needs an app that handles market: links; without one, startActivity
						// throws ActivityNotFoundException.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				})
				.setNegativeButton("Later", null)
				.create());
	}

	public void finish(){
		for(Dialog dialog : dialogs){
			dialog.dismiss();
		}
		// Clearing drops the references so the dismissed dialogs are not held after finish.
		dialogs.clear();
	}
}
