/*
 * Connects the Cocos2d-x game, native or JavaScript, to one of several payment paths chosen by a
 * tag in the option.plist asset. The constructor stores itself in the static bridge field that
 * every static method and callback uses, so it must run first. The game passes pay codes and flags
 * through one of the setAppInfo methods, which call initPay, and then starts a purchase with
 * checkPay(id). The handler shows an optional confirmation, dialog sends the order to the chosen
 * platform, and payOver saves the result and returns it to the game.
 */
package com.zentadex.cppbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class cppbridge extends payInterface
{
	/**
	 * Values 0 to 4 are the result codes passed to payOver and on to the game, and the larger
	 * values are handler message codes. The handler also receives raw pay ids as message codes, so
	 * a pay id equal to one of these would be handled as that message instead of starting an
	 * order.
	 */
	public static final class Result
	{
		public static final int kShowDialog = 1005;
		public static final int kShowMMFaild = 1007;
		public static final int kShowMMSuccess = 1006;
		public static final int kShowPayHas = 2005;
		public static final int kPayCancel = 4;
		public static final int kPayFaild = 3;
		public static final int kPayHas = 2;
		public static final int kPaySus = 1;
		public static final int kPayUnPre = 0;
	}

	/**
	 * Each value is the index of the matching name in platNames, so initPlatForm can store the
	 * loop index directly; the tag SXMM sits at index 6, which is sxmm.
	 */
	public static final class platForm
	{
		public static final byte ps = 0;
		public static final byte psdx = 3;
		public static final byte psmm = 5;
		public static final byte psyd = 1;
		public static final byte sxdx = 4;
		public static final byte sxlt = 8;
		public static final byte sxmm = 6;
		public static final byte sxwp = 7;
		public static final byte sxyd = 2;
		public static final byte sxzz = 9;
	}

	/**
	 * Set by the constructor and dereferenced by every static method, so calling one before a
	 * cppbridge exists throws a NullPointerException.
	 */
	public static cppbridge bridge = null;
	public static boolean isjs = false;
	/**
	 * When set, it receives the next payment result instead of the game and is cleared after that
	 * one use.
	 */
	public static SMSListener smsListener = null;
	public static boolean netstate = true;
	public byte plat = 0;
	private final String TAG = "paySDK";
	private String[] platNames = { "PS", "PSYD", "SXYD", "PSDX", "SXDX", "PSMM", "SXMM", "SXWP", "SXLT", "SXZZ" };
	private String url = "";
	private String cpId = "";
	private String cpCode = "";
	private String companyName = "";
	private String telephone = "";
	private String appName = "";
	private String appId = "YOUR_APP_ID";
	private String appSecret = "YOUR_APP_SECRET";
	public String[] payCode = null;
	public String[] payCustomCode = null;
	private String[] payName = null;
	private double[] payPrice = null;
	public String[] payInfo = null;
	public boolean[] save = null;
	private boolean[] repeat = null;
	/**
	 * Only read by the handler: when above zero, the timer is cancelled once a pay id reaches the
	 * default branch.
	 */
	private long time = 0L;
	private final Timer timer = new Timer();
	private TimerTask task;
	public Context context;
	public int curPayStage;
	/**
	 * Pay id of the purchase in progress, set by checkPay and read by the handler, savePay,
	 * payOver and IAPListener; a second checkPay before the result arrives overwrites it.
	 */
	int curpay_check;
	Format format = new SimpleDateFormat("yyyyMMddHHmmss");
	public String BUY_RECORD_PATH = "/mnt/sdcard/SAVE/demo.txt";
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that constructed this object.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == cppbridge.Result.kShowDialog)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(cppbridge.bridge.context);
				// Shows the confirmation text for the current pay id. Confirming re-posts the id
				// so the default branch below starts the order, and cancelling reports result 4.
				builder.setMessage(cppbridge.bridge.payInfo[cppbridge.bridge.curpay_check]);
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Log.w(cppbridge.bridge.TAG, "pay id:" + cppbridge.bridge.curpay_check);
						dialog.dismiss();
						Message mg = new Message();
						mg.what = cppbridge.bridge.curpay_check;
						cppbridge.bridge.handler.sendMessage(mg);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						cppbridge.bridge.payOver(cppbridge.bridge.curpay_check, 4);
					}
				});
				builder.setCancelable(false);
				builder.create().show();
			}
			else if (msg.what == cppbridge.Result.kShowMMFaild)
			{
				Toast.makeText(cppbridge.this.context, "购买失败", 1000).show();
			}
			else if (msg.what == cppbridge.Result.kShowMMSuccess)
			{
				Toast.makeText(cppbridge.this.context, "购买成功", 1000).show();
			}
			else if (msg.what == cppbridge.Result.kShowPayHas)
			{
				Toast.makeText(cppbridge.this.context, "订购结果：您已经购买过该商品", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Any other message code is a pay id, and dialog sends that order to the current
				// platform.
				cppbridge.bridge.dialog(msg.what);
				super.handleMessage(msg);
				if (cppbridge.this.time > 0L)
				{
					cppbridge.this.timer.cancel();
				}
			}
		}
	};
	private IAPListener mListener;
	public Purchase purchase;
	public String desNumber;
	public int sendcount;

	public native void PayRusult(int payId, int result);

	public native void doMusic(int paramInt);

	public native void gameOver();

	public native String getValue(String key);

	public native void requestURL();

	public native void setValue(String key, String value);

	/**
	 * payOver casts the context to Cocos2dxActivity when no listener is set, and initPay casts it
	 * to Activity for sxmm.
	 */
	public cppbridge(Context con)
	{
		this.context = con;
		bridge = this;
		initPlatForm();
		getPlat();
	}

	public int getPlat()
	{
		Log.w(TAG, "curPlat: " + this.platNames[this.plat]);
		return this.plat;
	}

	public static void setListener(SMSListener listener)
	{
		smsListener = listener;
	}

	public static void setNetState(boolean net)
	{
		netstate = net;
	}

	public void setUMUpdate(String appkey)
	{
	}

	public void setUMMessage()
	{
	}

	/**
	 * Each setAppInfo variant stores only the keys and arrays its platform uses and then calls
	 * initPay. The arrays are indexed by pay id, so each one must cover every id passed to
	 * checkPay.
	 */
	public void setAppInfoSXYD(long time, String[] payCode, boolean[] save, boolean[] repeat)
	{
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time = time;
		initPay();
	}

	public void setAppInfoSXMM(String appId, String appSecret, long time, String[] payCode, boolean[] save, boolean[] repeat)
	{
		this.appId = appId;
		this.appSecret = appSecret;
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time = time;
		initPay();
	}

	public void setPayInfo(String[] payInfo)
	{
		this.payInfo = payInfo;
	}

	public void setPayInfo(String[] payInfo, String[] payOkInfo, String[] payFaildInfo, String[] payCancelInfo)
	{
	}

	public void setAppInfoSXLT(long time, String[] payCode, boolean[] save, boolean[] repeat)
	{
		print("set app info sxlt");
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time = time;
		initPay();
	}

	public void setAppInfoSXWP(long time, String[] payInfo, String[] payCode, boolean[] save, boolean[] repeat)
	{
		this.payInfo = payInfo;
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time = time;
		initPay();
	}

	public void setAppInfoSXZZ(long time, String desNumber, int sendcount, String[] payCode, String[] payCustomCode, boolean[] save, boolean[] repeat)
	{
		this.desNumber = desNumber;
		this.sendcount = sendcount;
		this.payCode = payCode;
		this.payCustomCode = payCustomCode;
		print(save == null ? "save = null" : "save !=null");
		this.save = save;
		this.repeat = repeat;
		this.time = time;
		initPay();
	}

	public void setAppInfoSXLT(String appId, String appSecret, String companyName, String telephone, String appName, long time, String[] payName, String[] payInfo, double[] payPrice, String[] payCode, boolean[] save, boolean[] repeat)
	{
		print("set app info sxlt");
		this.appId = appId;
		this.appSecret = appSecret;
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time = time;
		this.companyName = companyName;
		this.telephone = telephone;
		this.appName = appName;
		this.payName = payName;
		this.payInfo = payInfo;
		this.payPrice = payPrice;
		initPay();
	}

	public void setAppInfo(String cpId, String appId, String appSecret, String url, long time, String[] payInfo, String[] payCode, boolean[] save, boolean[] repeat)
	{
		this.cpId = cpId;
		this.appId = appId;
		this.appSecret = appSecret;
		this.url = url;
		this.payInfo = payInfo;
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time = time;
		initPay();
	}

	/**
	 * Only the sxmm tag does any setup: it creates the listener and handler, sets the app id and
	 * secret, and initialises the Purchase singleton, logging but not rethrowing failures. sxyd
	 * returns at once, and the other tags only log.
	 */
	public void initPay()
	{
		print("init pay");
		print("init net...");
		if (this.plat == platForm.sxyd)
			return;
		if (this.plat == platForm.sxmm)
		{
			print("in mm...");
			IAPHandler iapHandler = new IAPHandler((Activity) this.context);
			print("init mm sdk...");
			this.mListener = new IAPListener(this.context, iapHandler);
			print("init mm sdk...");
			this.purchase = Purchase.getInstance();
			print("init mm sdk...");
			try
			{
				this.purchase.setAppInfo(this.appId, this.appSecret);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			print("init mm sdk...");
			try
			{
				this.purchase.init(this.context, this.mListener);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			print("init mm sdk2...");
		}
		else if (this.plat == platForm.sxlt)
		{
			print("init lt");
		}
	}

	public void savePay()
	{
		// Only pay ids flagged in save are recorded.
		if ((this.save == null) || (!this.save[this.curpay_check]))
			return;
		print("save pay result");
		SharedPreferences sp = this.context.getSharedPreferences("SP", 0);
		SharedPreferences.Editor editor = sp.edit();
		// The key is PayInfo plus the pay id, and for id 0 with a stage set the stage is appended
		// too. Pay id 0 at stage 3 is stored as PayInfo03, and pay id 2 as PayInfo2; checkPay
		// builds the same key to look it up.
		String aaa = "PayInfo" + bridge.curpay_check;
		if ((bridge.curPayStage >= 0) && (bridge.curpay_check == 0))
			aaa = aaa + bridge.curPayStage;
		print("curpaystage" + bridge.curPayStage);
		print("save" + aaa);
		editor.putBoolean(aaa, true);
		editor.commit();
	}

	public void initPlatForm()
	{
		String path = "option.plist";
		if (isjs)
			path = "res/" + path;
		// The platform tag is the <string> value that follows the "curbanben" key
		String str = getTextByUTF(path);
		int index = str.indexOf("curbanben");
		if (index != -1)
		{
			// indexOf finds the word string inside the opening tag after the key, and adding 7
			// skips past "string>". For <key>curbanben</key><string>SXMM</string> the substring is
			// SXMM.
			index = str.indexOf("string", index) + 7;
			int end = str.indexOf("</string>", index);
			String tempStr = str.substring(index, end);
			// A tag matching no name leaves plat at 0, as does a missing key or an unreadable
			// asset, which getTextByUTF returns as empty text.
			for (int i = 0; i < this.platNames.length; i++)
			{
				if (!tempStr.equals(this.platNames[i]))
					continue;
				this.plat = (byte)i;
				break;
			}
		}
		else
		{
			this.plat = platForm.ps;
		}
		this.curPayStage = -1;
	}

	public void payOver(int payId, int result)
	{
		// Results 1 and 2 both mark the purchase as saved, and 2 also shows the already-purchased
		// toast through the handler.
		if ((result == 1) || (result == 2))
		{
			if (result == 2)
			{
				Message mg = new Message();
				mg.what = cppbridge.Result.kShowPayHas;
				bridge.handler.sendMessage(mg);
			}
			savePay();
		}
		// Without a one-shot listener, the result goes to the game on its GL thread: through
		// JavaScript when isjs is set, and through the native PayRusult otherwise.
		if (smsListener == null)
		{
	        ((Cocos2dxActivity)context).runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					if (isjs)
						Cocos2dxJavascriptJavaBridge.evalString("Jni.payresult(" + payId + "," + result + ")");
					else
						PayRusult(payId, result);
				}
			});
		}
		else
		{
			smsListener.smsResult(payId, result);
			smsListener = null;
		}
		// The stage is reset after every result, so setPayStage must be called again before each
		// staged purchase.
		this.curPayStage = -1;
	}

	public static void moreGame(String url)
	{
		byte plat = bridge.plat;
	}

	/**
	 * Does nothing for sxyd; otherwise asks the game to end through the same JavaScript or native
	 * path that payOver uses.
	 */
	public static void exitGame()
	{
		if (bridge.plat == platForm.sxyd)
			return;
		if (isjs)
			Cocos2dxJavascriptJavaBridge.evalString("Jni.gameOver()");
		else
			bridge.gameOver();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	/**
	 * sxmm orders payCode[i], and its result returns through IAPListener.onBillingFinish. sxzz
	 * opens BuyActivity, psyd reports success at once, and sxwp, sxlt and the remaining tags start
	 * nothing here.
	 */
	protected void dialog(int i)
	{
		if (this.plat == platForm.sxyd)
			return;
		if (this.plat == platForm.sxmm)
		{
			try
			{
				this.purchase.order(this.context, this.payCode[i], this.mListener);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (this.plat != platForm.sxwp && this.plat != platForm.sxlt)
		{
			if (this.plat == platForm.sxzz)
			{
				Intent intent = new Intent(this.context, BuyActivity.class);
				this.context.startActivity(intent);
			}
			else if (this.plat == platForm.psyd)
			{
				payOver(this.curpay_check, 1);
			}
		}
	}

	/**
	 * Does no UI work itself and only posts to the handler. A purchase flagged in save and already
	 * stored is reported as result 2 without contacting the platform.
	 */
	public static void checkPay(int i)
	{	
		bridge.curpay_check = i;

		print(bridge.save == null ? "save = null" : "save !=null");

		if (bridge.save != null)
			print(bridge.save[bridge.curpay_check] ? "save0 save" : "save0 not save");

		print(bridge.save == null ? "save = null" : "save !=null");
		if ((bridge.save != null) && (bridge.save[bridge.curpay_check]))
		{
			SharedPreferences spp = bridge.context.getSharedPreferences("SP", 0);
			String aaa = "PayInfo" + bridge.curpay_check;
			if ((bridge.curPayStage >= 0) && (i == 0))
				aaa = aaa + bridge.curPayStage;
			print("get" + aaa);
			boolean ispay = spp.getBoolean(aaa, false);
			print("get result " + ispay);
			if (ispay)
			{
				bridge.getClass();
				Log.w("paySDK", "hase payed:" + bridge.curpay_check);
				bridge.payOver(bridge.curpay_check, 2);
				return;
			}
		}
		// Non-empty confirmation text for the id shows the dialog first. A null array or empty
		// text posts the id straight to the handler's default branch.
		if ((bridge.payInfo != null) && (!bridge.payInfo[i].equals("")))
		{
			Message mg = new Message();
			mg.what = cppbridge.Result.kShowDialog;
			bridge.handler.sendMessage(mg);
		}
		else
		{
			Log.w(bridge.TAG, "pay id:" + bridge.curpay_check);
			Message mg = new Message();
			mg.what = bridge.curpay_check;
			bridge.handler.sendMessage(mg);
		}
	}

	public static void setPayStage(int stage)
	{
		bridge.curPayStage = stage;
	}

	/**
	 * Reads the whole asset through a 1024-byte buffer and decodes it as UTF-8. Any failure,
	 * including a missing asset, is logged and yields an empty string.
	 */
	public String getTextByUTF(String name)
	{
		String strReturn = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] buffer = new byte[1024];
		try
		{
			InputStream in = context.getAssets().open(name);
			if (in != null)
			{
				while (true)
				{
					int ic = in.read(buffer);
					if (ic <= 0)
						break;
					dos.write(buffer, 0, ic);
				}
				byte[] myData = baos.toByteArray();
				strReturn = new String(myData, "UTF-8");
				in.close();
			}
			dos.close();
			baos.close();
		}
		catch (Exception ex)
		{
			Log.e("system", "getTextByUTF Error:" + ex.toString());
		}
		System.gc();
		return strReturn;
	}

	/**
	 * An existing file is appended to; otherwise the SAVE directory on external storage is created
	 * and a new file is written.
	 */
	public void createFile(String fileName, String message)
	{
		File file = new File(fileName);
		if (file.exists())
		{
			create(fileName, message, true);
		}
		else
		{
			File saveDir = new File("/mnt/sdcard/SAVE/");
			saveDir.mkdirs();
			create(fileName, message, false);
		}
	}

	/**
	 * The exists flag is used as FileOutputStream's append mode. The message is encoded in the
	 * platform default charset, and write errors are printed, not thrown.
	 */
	public void create(String fileName, String message, Boolean exists)
	{
		FileOutputStream output = null;
		try
		{
			output = new FileOutputStream(fileName, exists);
			byte[] bytes = message.getBytes();
			output.write(bytes);
			output.close();
			return;
		}
		catch (Exception e)
		{
			System.out.print(e.getMessage());
		}
		finally
		{
			try
			{
				if (output != null)
					output.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Opening the file with the package-archive MIME type hands it to the system installer through
	 * the bridge's context.
	 */
	public static void installApk(String path)
	{
		Log.w(bridge.TAG, "start install apk:" + path);
		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		bridge.context.startActivity(intent);
	}

	public static void print(String str)
	{
		Log.w(bridge.TAG, str);
	}

	public static void setISJS(boolean _isjs)
	{
		isjs = _isjs;
	}

	/**
	 * The settings come from the native getValue store, where an empty value or the text false
	 * turns a feature off. An empty app key is passed on as null.
	 */
	public static void setUM()
	{
		String update = bridge.getValue("ol_checkupdateUM");
		print("UM update" + update);
		if (!(update.equals("")) && (!(update.equals("false"))))
		{
			String appkey = bridge.getValue("ol_appkeyUM");
			print("UM key" + appkey);
			if (appkey.equals(""))
				appkey = null;
			bridge.setUMUpdate(appkey);
		}
		String message = bridge.getValue("ol_messageUM");
		print("UM message" + message);
		if ((!(message.equals(""))) && (!(message.equals("false"))))
			bridge.setUMMessage();
	}
}
