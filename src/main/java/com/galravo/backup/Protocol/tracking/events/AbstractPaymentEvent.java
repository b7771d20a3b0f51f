/*
 * Transaction id and currency code shared by TransactionEvent and ItemEvent.
 * GoogleAnalyticsTracker copies both into transaction and item hits.
 */
package com.galravo.backup.Protocol.tracking.events;

import com.galravo.backup.Protocol.tracking.Event2;

public abstract class AbstractPaymentEvent implements Event2 {

    // Order's transaction ID.
    private String mTransactionID;
    // Currency type used with this order.
    private String mCurrencyCode;

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getTransactionId() {
        return mTransactionID;
    }

    @Override
    public String toString() {
        // Unset fields print as null. Subclasses embed this string inside their own.
        return "AbstractPaymentEvent{" +
                "mTransactionID='" + mTransactionID + '\'' +
                ", mCurrencyCode='" + mCurrencyCode + '\'' +
                '}';
    }
}
