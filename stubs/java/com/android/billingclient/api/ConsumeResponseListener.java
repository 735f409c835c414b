// Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient 4.x).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
