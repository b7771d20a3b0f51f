/*
 * Transaction totals that GoogleAnalyticsTracker sends as a transaction hit, together with the
 * inherited id and currency.
 */
package com.galravo.backup.Protocol.tracking.events;

public class TransactionEvent extends AbstractPaymentEvent {
    private String mAffiliation;

    /**
     * The amounts are boxed and may be null, and each is passed to a transaction builder setter.
     */
    private Double mRevenue;

    private Double mTax;

    private Double mShipping;

    public String getAffiliation() {
        return mAffiliation;
    }

    public Double getRevenue() {
        return mRevenue;
    }

    public Double getShipping() {
        return mShipping;
    }

    public Double getTax() {
        return mTax;
    }

    @Override
    public String toString() {
        // The parent's id and currency are embedded ahead of the transaction fields.
        return "PaymentTransactionEvent{" +
                super.toString() + " " +
                "mAffiliation='" + mAffiliation + '\'' +
                ", mRevenue=" + mRevenue +
                ", mTax=" + mTax +
                ", mShipping=" + mShipping +
                '}';
    }
}
