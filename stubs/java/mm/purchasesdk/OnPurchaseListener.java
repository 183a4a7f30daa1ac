// Stand-in for China Mobile's MM billing SDK: the callbacks that IAPListener overrides.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener
{
	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(String statusCode, HashMap data);

	void onInitFinish(String statusCode);

	void onQueryFinish(String statusCode, HashMap data);

	void onUnsubscribeFinish(String statusCode);
}
