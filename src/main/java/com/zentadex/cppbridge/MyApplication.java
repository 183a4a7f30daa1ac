/*
 * Runs Helper.install on this application as soon as the base context is attached, before
 * onCreate.
 */
package com.zentadex.cppbridge;

import android.app.Application;
import android.content.Context;

import com.secneo.mmb.Helper;

public class MyApplication extends Application {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Helper.install(this);
	}
}
