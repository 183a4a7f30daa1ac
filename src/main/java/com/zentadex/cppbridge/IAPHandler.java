/*
 * Bound to the activity's main looper, so messages posted from any thread show a short toast on
 * the UI thread when their what is INIT_FINISH; all others are ignored.
 */
package com.zentadex.cppbridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class IAPHandler extends Handler
{
	public static final int INIT_FINISH = 10000;
	private Activity context;

	public IAPHandler(Activity context)
	{
		super(context.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == INIT_FINISH)
			Toast.makeText(this.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
	}
}
