/*
 * Tracks per-item transfer outcomes and byte progress. setItemByteCount records the current item's
 * size and adds it to a running byte total, while the progress bytes measure work done on the
 * current item. The item total counts only finished items, successful or failed. Limit-exceeded
 * items are printed but counted in neither.
 */
package com.galravo.backup.AppData.Statistics;

public class TransferStat extends BaseStat{
    private volatile long totalByteCount = 0;
    private volatile long progressByteCount = 0;
    private volatile long itemByteCount = 0;

    public volatile int successfulItemCount = 0;
    public volatile int failedItemCount = 0;
    public volatile int limitExceededItemCount = 0;

    public void addProgressByteCount(long value){
        progressByteCount += value;
    }

    public long getItemByteCount() {
        return itemByteCount;
    }

    @Override
    public int getItemsTotalCount(){
        return successfulItemCount + failedItemCount;
    }

    @Override
    public int getProcessedItemsCount() {
        return successfulItemCount;
    }

    public long getProgressByteCount() {
        return progressByteCount;
    }

    public long getTotalByteCount() {
        return totalByteCount;
    }

    /**
     * The cumulative total byte count survives this reset, so it keeps growing across items.
     */
    public void resetByteCounts(){
        progressByteCount = 0;
        itemByteCount = 0;
    }

    public void setItemByteCount(long value) {
        itemByteCount = value;
        // Calling this twice for the same item adds its size to the total twice.
        totalByteCount += itemByteCount;
    }

    public void setProgressByteCount(long progressByteCount) {
        this.progressByteCount = progressByteCount;
    }

    @Override
    public String toString() {
        return
                " success: " + successfulItemCount + "\n" +
                " failed:  " + failedItemCount + "\n" +
                " limitExceeded: " + limitExceededItemCount + "\n" +
                " total: " + getItemsTotalCount() + "\n";
    }
}
