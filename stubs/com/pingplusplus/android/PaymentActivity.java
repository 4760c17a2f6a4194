// Stand-in for the Ping++ payment screen (com.pingplusplus.android), which no registry serves: answers at once, pay_result "fail" with an error_msg saying why.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.charge";

    private static String answerForTests;

    /** For tests only (nothing in the app calls it): the pay_result of the following payments; null restores "fail". */
    public static void setAnswerForTests(String payResult) {
        answerForTests = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message;
        try {
            String channel = new JSONObject(String.valueOf(getIntent().getStringExtra(EXTRA_CHARGE))).optString("channel", "?");
            message = "payment channel " + channel + " can't be reached on this device";
        } catch (JSONException e) {
            message = "charge is not a JSON object";
        }
        Intent result = new Intent();
        result.putExtra("pay_result", answerForTests != null ? answerForTests : "fail");
        result.putExtra("error_msg", message);
        setResult(RESULT_OK, result);
        finish();
    }
}
