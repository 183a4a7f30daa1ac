/*
 * Receives callbacks from the MM purchase SDK and turns them into game-side results.
 * cppbridge.initPay creates it with an IAPHandler and passes it to Purchase.init, and later to
 * Purchase.order. Init results therefore arrive in onInitFinish and order results in
 * onBillingFinish. Billing outcomes go back to the game through the shared cppbridge.bridge and
 * its current pay id, while query and unsubscribe outcomes are only printed.
 */
package com.zentadex.cppbridge;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
    private final String TAG = "IAPListener";
    private Context context;

    private IAPHandler iapHandler;

    public IAPListener(Context context, IAPHandler iapHandler) {
        this.context = context;
        this.iapHandler = iapHandler;
    }

    @Override
    public void onAfterApply() {

    }

    @Override
    public void onAfterDownload() {

    }

    @Override
    public void onBeforeApply() {

    }

    @Override
    public void onBeforeDownload() {

    }

    /**
     * Either of two status codes reports the current pay id as result 1, which makes payOver save
     * it. Every other code shows a toast and reports result 3, so a code saying the item was
     * already bought still counts as a failure here rather than as result 2.
     */
    @Override
    public void onBillingFinish(String statusCode, HashMap data) {
        Log.d(TAG, "billing finish, status code = " + statusCode);

        iapHandler.obtainMessage(10001);
        if ("1030000".equalsIgnoreCase(statusCode) || "1090003".equalsIgnoreCase(statusCode)) {
            cppbridge.bridge.payOver(cppbridge.bridge.curpay_check, 1);
        } else {
            String result;
            if ("1020000".equalsIgnoreCase(statusCode)) {
                result = "订购结果：您已经购买过该商品";
            } else {
                result = "订购结果：" + Purchase.getReason(statusCode);
            }

            Toast.makeText(context, result, 1000).show();
            cppbridge.bridge.payOver(cppbridge.bridge.curpay_check, 3);
        }
    }

    @Override
    public void onInitFinish(String statusCode) {
        Log.d(TAG, "Init finish, status code = " + statusCode);

        // The init text goes to IAPHandler as an INIT_FINISH message, so it is handled on that
        // handler's thread.
        Message msg = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
        String result = "初始化结果：" + Purchase.getReason(statusCode);
        msg.obj = result;
        msg.sendToTarget();
    }

    @Override
    public void onQueryFinish(String statusCode, HashMap data) {
        Log.d(TAG, "license finish, status code = " + statusCode);

        iapHandler.obtainMessage(10002);
        String result = "查询成功,该商品已购买";
        if (statusCode != "1050000") {
            result = "查询结果：" + Purchase.getReason(statusCode);
        } else {
            // Each of LeftDay, OrderId and Paycode is appended only when present and not blank.
            String leftday = (String) data.get("LeftDay");
            if(leftday!=null && leftday.trim().length()!=0){
                result += ",剩余时间 ： " + leftday;
            }
            String orderID = (String) data.get("OrderId");
            if(orderID!=null && orderID.trim().length()!=0){
                result += ",OrderID ： " + orderID;
            }
            String paycode = (String) data.get("Paycode");
            if(paycode!=null && paycode.trim().length()!=0){
                result += ",Paycode:" + paycode;
            }
        }
        System.out.println(result);
    }

    @Override
    public void onUnsubscribeFinish(String statusCode) {
        String result = "退订结果：" + Purchase.getReason(statusCode);
        System.out.println(result);
    }
}
