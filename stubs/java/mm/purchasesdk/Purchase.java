// Stand-in for China Mobile's MM billing SDK: no billing server is reached. init reports whether
// setAppInfo was given an app; every order answers unpaid (UNPAID) unless a test sets orderAnswer.
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase
{
	public static final String INIT_OK = "INIT_OK";
	public static final String NO_APP = "NO_APP";
	public static final String UNPAID = "UNPAID";
	public static String orderAnswer = UNPAID;
	private static final Purchase instance = new Purchase();
	private String appId;

	public static Purchase getInstance()
	{
		return instance;
	}

	public void setAppInfo(String appId, String appKey)
	{
		this.appId = appId;
	}

	public void init(Context context, OnPurchaseListener listener)
	{
		listener.onInitFinish(appId == null || appId.isEmpty() ? NO_APP : INIT_OK);
	}

	public void order(Context context, String payCode, OnPurchaseListener listener)
	{
		listener.onBillingFinish(orderAnswer, new HashMap());
	}

	public static String getReason(String statusCode)
	{
		if (INIT_OK.equals(statusCode))
			return "成功";
		if (NO_APP.equals(statusCode))
			return "未设置应用";
		if (UNPAID.equals(statusCode))
			return "未付费";
		return "状态码 " + statusCode;
	}
}
