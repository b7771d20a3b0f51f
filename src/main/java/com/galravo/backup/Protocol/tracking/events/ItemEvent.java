/*
 * One item line of a payment transaction. GoogleAnalyticsTracker sends it as an item hit tied to
 * the inherited transaction id and currency.
 */
package com.galravo.backup.Protocol.tracking.events;

public class ItemEvent extends AbstractPaymentEvent {
    private String mName;
    private String mSKU;
    private String mCategory;

    /**
     * These are boxed and may be null. The item builder takes primitives, so a null price or
     * quantity throws while unboxing; the tracker catches and logs it, and no item hit is sent.
     */
    private Double mPrice;
    private Long mQuantity;

    public String getCategory() {
        return mCategory;
    }

    public String getName() {
        return mName;
    }

    public Double getPrice() {
        return mPrice;
    }

    public Long getQuantity() {
        return mQuantity;
    }

    public String getSku() {
        return mSKU;
    }

    @Override
    public String toString() {
        // The parent's transaction id and currency are embedded ahead of the item fields.
        return "PaymentTransactionItem{" +
                super.toString() + " " +
                "mName='" + mName + '\'' +
                ", mSKU='" + mSKU + '\'' +
                ", mCategory='" + mCategory + '\'' +
                ", mPrice=" + mPrice +
                ", mQuantity=" + mQuantity +
                '}';
    }
}
