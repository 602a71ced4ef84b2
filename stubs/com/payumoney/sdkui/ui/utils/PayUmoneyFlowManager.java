// Stand-in for the PayUmoney SDK (billing), which no registry here serves: starts the
// stand-in payment screen (PaymentActivity) for a result. It answers unpaid (FAILED or
// CANCELLED) unless a test's own call to setPaymentsSucceed(true) lets Pay succeed.
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;

import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.sdkui.ui.activities.PaymentActivity;

public class PayUmoneyFlowManager {

    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";
    /** Extra holding a ResultModel when the payment could not be started. */
    public static final String ARG_RESULT = "result";

    private static volatile boolean paymentsSucceed;

    /** Test hook: when true, Pay on the payment screen answers SUCCESSFUL. Default false. */
    public static void setPaymentsSucceed(boolean succeed) {
        paymentsSucceed = succeed;
    }

    public static boolean isPaymentsSucceed() {
        return paymentsSucceed;
    }

    public static void startPayUMoneyFlow(PayUmoneySdkInitializer.PaymentParam paymentParam,
                                          Activity activity, int style, boolean overrideResultScreen) {
        // overrideResultScreen is ignored here; in the SDK it decides whether its own result
        // screen shows.
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PARAMS, paymentParam.getParams());
        intent.putExtra(PaymentActivity.EXTRA_MERCHANT_HASH, paymentParam.getMerchantHash());
        intent.putExtra(PaymentActivity.EXTRA_STYLE, style);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
