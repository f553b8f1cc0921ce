package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for Facebook's App Events: an ad-measurement service that is not rebuilt here. It
 * takes the two calls that LaserDoda makes and sends nothing.
 */
public class AppEventsLogger {
	public static void activateApp(Context context){
	}

	public static void deactivateApp(Context context){
	}
}
