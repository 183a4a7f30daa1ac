/*
 * Sends the SMS payment for the item selected on the shared cppbridge and reports the outcome back
 * to it. onCreate reads the item index and its text, registers a receiver for the sent-status
 * broadcast, then sends sendcount identical messages. The receiver counts successful sends and
 * reports success when the count reaches sendcount, or failure at the first failed send. payOver
 * unregisters the receiver, passes item and result to the bridge and finishes the activity.
 */
package com.zentadex.cppbridge;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;

/** Pays item cppbridge.bridge.curpay_check by SMS: sendcount messages to desNumber. */
public class BuyActivity extends Activity
{
	private static final String SENT = "com.zentadex.cppbridge.SMS_SENT";
	private int item;
	private int sent = 0;
	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any failed send ends the purchase at once; success needs one OK per message, e.g.
			// with sendcount 2 the first OK only raises sent to 1 and the second reports kPaySus.
			if (getResultCode() != Activity.RESULT_OK)
				payOver(cppbridge.Result.kPayFaild);
			else if (++sent == cppbridge.bridge.sendcount)
				payOver(cppbridge.Result.kPaySus);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		cppbridge bridge = cppbridge.bridge;
		item = bridge.curpay_check;
		// Registered before any message goes out so that no status broadcast is missed.
		registerReceiver(receiver, new IntentFilter(SENT));
		String text = bridge.payCode[item];
		if (bridge.payCustomCode != null && bridge.payCustomCode[item] != null)
			text += bridge.payCustomCode[item];
		// One PendingIntent serves every message, so each message's status arrives as the same
		// SENT broadcast and is told apart only by the count.
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(SENT).setPackage(getPackageName()), 0);
		try
		{
			for (int k = 0; k < bridge.sendcount; k++)
				SmsManager.getDefault().sendTextMessage(bridge.desNumber, null, text, sentIntent, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A send that throws, such as one to an empty desNumber, ends the purchase as failed
			// without any broadcast.
			payOver(cppbridge.Result.kPayFaild);
		}
	}

	private void payOver(int result)
	{
		unregisterReceiver(receiver);
		cppbridge.bridge.payOver(item, result);
		finish();
	}
}
