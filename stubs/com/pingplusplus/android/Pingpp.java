// Stand-in for the Ping++ payment SDK (com.pingplusplus.android), which no registry serves: no payment channel can be reached here, so every payment comes back unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;

    /** Opens PaymentActivity for REQUEST_CODE_PAYMENT; its result carries "pay_result". */
    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
