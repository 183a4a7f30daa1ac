/*
 * Tests that start AppActivity as Android would and drive the bridge's static entry points the way
 * the game does, checking what reaches the native side, the JavaScript side, toasts, dialogs,
 * started activities, sent SMS and files. Helpers start the app, drain the main looper, answer the
 * latest confirm dialog and compare recorded results as "payId,result" strings in order. Result
 * codes seen here are 1 paid, 2 already bought, 3 failed and 4 cancelled.
 */
package com.zentadex.cppbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The bridge's jobs, with the app started as Android does and the test playing the game. */
@RunWith(RobolectricTestRunner.class)
public class CppbridgeTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AppActivity activity;

	@Before
	public void reset()
	{
		// The bridge, its flags and the recorders are static and outlive a single test, so each is
		// cleared and orderAnswer goes back to unpaid.
		cppbridge.bridge = null;
		cppbridge.isjs = false;
		cppbridge.smsListener = null;
		ShadowCppbridge.results.clear();
		ShadowCppbridge.values.clear();
		ShadowCppbridge.asked.clear();
		ShadowCppbridge.gameOvers = 0;
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		Purchase.orderAnswer = Purchase.UNPAID;
	}

	private cppbridge start()
	{
		// setup runs onCreate, whose cppbridge constructor fills cppbridge.bridge, which is what
		// start returns.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		return cppbridge.bridge;
	}

	private static void idle()
	{
		// The pay flow posts its dialogs, toasts and results to the main looper, so nothing is
		// seen until this runs them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the confirm dialog that is showing and gives the text it showed. */
	private static String confirm(boolean ok)
	{
		// Idling first lets the dialog posted by checkPay appear; idling after the click delivers
		// the result it triggers.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		return message;
	}

	private static void assertResults(String... results)
	{
		assertEquals(Arrays.asList(results), ShadowCppbridge.results);
	}

	@Test
	public void startReadsPlatformFromOptionPlist()
	{
		cppbridge bridge = start();
		assertTrue(activity.getApplication() instanceof MyApplication);
		assertSame(activity, bridge.context);
		assertEquals(cppbridge.platForm.sxmm, bridge.getPlat());

		// The flag is read when the bridge is built, so a second start picks ps instead of sxmm.
		cppbridge.setISJS(true);
		assertEquals(cppbridge.platForm.ps, start().getPlat());
	}

	@Test
	public void buyOnPsydConfirmsSavesAndCancels()
	{
		cppbridge bridge = start();
		// On psyd, buying item 1 shows its name and gives 1,1; buying it again shows no dialog,
		// gives 1,2 and a toast; at stage 5 item 0 confirmed gives 0,1, and at stage 6 cancelling
		// gives 0,4.
		bridge.plat = cppbridge.platForm.psyd;
		bridge.setAppInfo("", "", "", "", 0, new String[] { "gold?", "gems?" }, new String[] { "c0", "c1" },
				new boolean[] { true, true }, new boolean[] { false, false });

		cppbridge.checkPay(1);
		assertEquals("gems?", confirm(true));
		cppbridge.checkPay(1);
		idle();
		assertResults("1,1", "1,2");
		assertEquals("订购结果：您已经购买过该商品", ShadowToast.getTextOfLatestToast());

		cppbridge.setPayStage(5);
		cppbridge.checkPay(0);
		assertEquals("gold?", confirm(true));
		cppbridge.setPayStage(6);
		cppbridge.checkPay(0);
		confirm(false);
		assertResults("1,1", "1,2", "0,1", "0,4");
	}

	@Test
	public void buyOnSxmmGoesThroughTheMmSdk()
	{
		cppbridge bridge = start();
		// An app id is given, so init reports success through the handler's toast.
		bridge.setAppInfoSXMM("app", "secret", 0, new String[] { "c0" }, null, null);
		idle();
		assertEquals("初始化结果：成功", ShadowToast.getTextOfLatestToast());

		cppbridge.checkPay(0);
		idle();
		assertEquals("订购结果：未付费", ShadowToast.getTextOfLatestToast());
		// With orderAnswer no longer unpaid, the same item ends as 1, after the earlier 0,3.
		Purchase.orderAnswer = "1030000";
		cppbridge.checkPay(0);
		idle();
		assertResults("0,3", "0,1");
	}

	private BuyActivity buyOnSxzz()
	{
		// checkPay on sxzz only asks the app activity to start BuyActivity, so the test builds it
		// from that intent.
		cppbridge.checkPay(0);
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
	}

	@Test
	public void buyOnSxzzSendsTheSms() throws Exception
	{
		cppbridge bridge = start();
		bridge.plat = cppbridge.platForm.sxzz;
		// sendcount 2 means two messages, each carrying the pay code followed by the custom code,
		// "PAY1#7".
		bridge.setAppInfoSXZZ(0, "10690", 2, new String[] { "PAY1" }, new String[] { "#7" }, null, null);

		BuyActivity buy = buyOnSxzz();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10690", sms.getDestinationAddress());
		assertEquals("PAY1#7", sms.getText());
		// The first OK only counts a send; the result comes with the second.
		sms.getSentIntent().send(buy, Activity.RESULT_OK, null);
		idle();
		assertResults();
		sms.getSentIntent().send(buy, Activity.RESULT_OK, null);
		idle();
		assertResults("0,1");
		assertTrue(buy.isFinishing());

		buy = buyOnSxzz();
		// A failure on the first status ends that purchase with 3 at once.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(buy, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		idle();
		// An empty destination makes sending throw inside onCreate, which reports 3 and finishes
		// before any broadcast.
		bridge.desNumber = "";
		assertTrue(buyOnSxzz().isFinishing());
		assertResults("0,1", "0,3", "0,3");
	}

	@Test
	public void resultsGoToListenerOnceThenToTheGame()
	{
		start().plat = cppbridge.platForm.psyd;
		List<String> heard = new ArrayList<String>();
		// The listener takes only the first result; the second result reaches the native side
		// instead.
		cppbridge.setListener((payId, result) -> heard.add(payId + "," + result));
		cppbridge.checkPay(0);
		idle();
		cppbridge.checkPay(1);
		idle();
		assertEquals(Arrays.asList("0,1"), heard);
		assertResults("1,1");

		// With isjs set, the result goes to the game as a Jni.payresult script string.
		cppbridge.setISJS(true);
		cppbridge.checkPay(2);
		idle();
		assertEquals(Arrays.asList("Jni.payresult(2,1)"), Cocos2dxJavascriptJavaBridge.evaluated);
	}

	@Test
	public void exitGameReachesTheGameButNotOnSxyd()
	{
		cppbridge bridge = start();
		// The native call counts one game over, the JS call evaluates Jni.gameOver(), and on sxyd
		// neither side is reached.
		cppbridge.exitGame();
		cppbridge.setISJS(true);
		cppbridge.exitGame();
		bridge.plat = cppbridge.platForm.sxyd;
		cppbridge.exitGame();
		assertEquals(1, ShadowCppbridge.gameOvers);
		assertEquals(Arrays.asList("Jni.gameOver()"), Cocos2dxJavascriptJavaBridge.evaluated);
	}

	@Test
	public void installApkViewsThePackage()
	{
		start();
		cppbridge.installApk("/sdcard/update.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The plain path is turned into a file URI for the install viewer.
		assertEquals("file:///sdcard/update.apk", intent.getDataString());
	}

	@Test
	public void setUMAsksForTheKeyOnlyWhenUpdateIsOn()
	{
		start();
		// getValue answers from values, and asked records every key requested.
		ShadowCppbridge.values.put("ol_checkupdateUM", "false");
		cppbridge.setUM();
		assertFalse(ShadowCppbridge.asked.contains("ol_appkeyUM"));
		ShadowCppbridge.values.put("ol_checkupdateUM", "true");
		cppbridge.setUM();
		assertTrue(ShadowCppbridge.asked.contains("ol_appkeyUM"));
	}

	@Test
	public void createFileCreatesThenAppendsAndClosesOnFailedWrite() throws Exception
	{
		File file = new File(folder.getRoot(), "demo.txt");
		cppbridge bridge = start();
		// The second call appends, so the file reads "ab".
		bridge.createFile(file.getPath(), "a");
		bridge.createFile(file.getPath(), "b");
		assertEquals("ab", new String(Files.readAllBytes(file.toPath())));
		// Writing to /dev/full fails; the loop then checks that no open descriptor still points at
		// it.
		bridge.createFile("/dev/full", "c");
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath().equals("/dev/full"));
	}
}
