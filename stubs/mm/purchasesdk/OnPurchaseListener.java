// Stand-in for the China Mobile MM billing SDK's listener (not in these sources): the callbacks that Purchase answers through.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(int code, HashMap arg1);

	void onQueryFinish(int code, HashMap arg1);

	void onInitFinish(int code);

	void onUnsubscribeFinish(int code);
}
