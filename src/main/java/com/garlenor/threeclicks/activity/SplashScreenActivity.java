/*
 * Declares an empty activity that the app's launcher intent opens.
 */
package com.garlenor.threeclicks.activity;

import android.app.Activity;

public class SplashScreenActivity extends Activity {
}
