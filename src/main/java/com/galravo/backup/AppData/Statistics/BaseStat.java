/*
 * Shared item-count progress for every kind of statistic: a total and a progress count held in
 * volatile fields. Both setters raise the total to the progress count whenever it would fall below
 * it. Subclasses report their own item totals from per-outcome counters.
 */
package com.galravo.backup.AppData.Statistics;

public abstract class BaseStat  {
    protected volatile int totalItemsCount = 0;
    protected volatile int progressItemCount = 0;

    public void addProgressItemCount(int delta){
        setProgressItemCount(progressItemCount + delta);
    }

    /**
     * The delta may be negative, but the setter still keeps the total at or above the progress
     * count.
     */
    public void addTotalProgressCount(int delta){
        setTotalItemsCount(totalItemsCount + delta);
    }

    public void alignProgress(boolean minOrMax){
        // With true, both counts collapse to the smaller value; with false, to the larger. For
        // example, progress 7 and total 10 give 7/7 or 10/10.
        totalItemsCount = progressItemCount = minOrMax ? Math.min(progressItemCount, totalItemsCount) : Math.max(progressItemCount, totalItemsCount);
    }

    public abstract int getItemsTotalCount();

    public int getTotalItemsCount(){
        return totalItemsCount;
    }

    public abstract int getProcessedItemsCount();

    public int getProgressItemCount() {
        return progressItemCount;
    }

    public void resetProgresses(){
        totalItemsCount = 0;
        progressItemCount = 0;
    }

    public void setProgressItemCount(int progressItemCount) {
        this.progressItemCount = progressItemCount;

        if(totalItemsCount < progressItemCount)
            totalItemsCount = progressItemCount;
    }

    public void setTotalItemsCount(int totalItems) {
        totalItemsCount = totalItems;

        if(totalItemsCount < progressItemCount)
            totalItemsCount = progressItemCount;
    }

    @Override
    public abstract String toString();
}
