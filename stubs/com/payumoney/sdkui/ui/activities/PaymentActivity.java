// Stand-in for the PayUmoney SDK (billing), which no registry here serves: the payment
// screen, built in code. It answers unpaid: Cancel and Back give CANCELLED, Pay gives
// FAILED, each with RESULT_OK as the real SDK does; Pay gives SUCCESSFUL only after a
// test's own call to PayUmoneyFlowManager.setPaymentsSucceed(true).
package com.payumoney.sdkui.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.payumoney.core.PayUmoneyConfig;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.core.entity.TransactionResponse.TransactionStatus;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentActivity extends Activity {

    public static final int PAY_BUTTON_ID = 0x00ba0002;
    public static final int CANCEL_BUTTON_ID = 0x00ba0003;

    public static final String EXTRA_PARAMS = "com.payumoney.sdkui.extra.PARAMS";
    public static final String EXTRA_MERCHANT_HASH = "com.payumoney.sdkui.extra.MERCHANT_HASH";
    public static final String EXTRA_STYLE = "com.payumoney.sdkui.extra.STYLE";

    private HashMap<String, String> params;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        int style = getIntent().getIntExtra(EXTRA_STYLE, 0);
        if (style != 0) {
            setTheme(style);
        }
        super.onCreate(savedInstanceState);
        params = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_PARAMS);
        String hash = getIntent().getStringExtra(EXTRA_MERCHANT_HASH);
        PayUmoneyConfig config = PayUmoneyConfig.getInstance();
        if (config.getPayUmoneyActivityTitle() != null) {
            setTitle(config.getPayUmoneyActivityTitle());
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView summary = new TextView(this);
        summary.setText(params == null ? "" : "\u20B9 " + params.get("amount") + " for " + params.get("productinfo"));
        Button pay = new Button(this);
        pay.setId(PAY_BUTTON_ID);
        pay.setText(config.getDoneButtonText() != null ? config.getDoneButtonText() : "Pay");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PayUmoneyFlowManager.isPaymentsSucceed()) {
                    answer(TransactionStatus.SUCCESSFUL, "success", "Payment successful");
                } else {
                    answer(TransactionStatus.FAILED, "failure", "Payments are off in this stand-in");
                }
            }
        });
        Button cancel = new Button(this);
        cancel.setId(CANCEL_BUTTON_ID);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPayment();
            }
        });
        layout.addView(summary);
        layout.addView(pay);
        layout.addView(cancel);
        setContentView(layout);

        // Only the presence of a merchant hash is checked here. The real PayUmoney gateway checks
        // the hash against the payment values on its server, so a wrong hash that the gateway
        // would reject still opens this screen.
        if (params == null || hash == null || hash.isEmpty()) {
            Intent data = new Intent();
            data.putExtra(PayUmoneyFlowManager.ARG_RESULT, new ResultModel("Payment parameters or hash missing"));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        cancelPayment();
    }

    private void cancelPayment() {
        answer(TransactionStatus.CANCELLED, "userCancelled", "Payment cancelled by user");
    }

    private void answer(TransactionStatus status, String payuStatus, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", payuStatus);
        result.put("txnid", params.get("txnid"));
        result.put("amount", params.get("amount"));
        result.put("productinfo", params.get("productinfo"));
        result.put("firstname", params.get("firstname"));
        result.put("email", params.get("email"));
        result.put("field9", message);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status", status == TransactionStatus.SUCCESSFUL ? 0 : -1);
        response.put("message", message);
        response.put("result", new JSONObject(result));

        Intent data = new Intent();
        data.putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE,
                new TransactionResponse(status, new JSONObject(response).toString()));
        setResult(RESULT_OK, data);
        finish();
    }
}
