/*
 * Counts the changes found for one content type, split by action: inserts, updates, deletes and
 * unchanged items.
 */
package com.galravo.backup.AppData.Statistics;

public class MonitorStat extends BaseStat {
    public volatile int insertCounter = 0;
    public volatile int updateCounter = 0;
    public volatile int deleteCounter = 0;
    public volatile int unchangedCounter = 0;

    @Override
    public int getItemsTotalCount(){
        return insertCounter + updateCounter + deleteCounter + unchangedCounter;
    }

    @Override
    public int getProcessedItemsCount() {
        // Unchanged items are left out here. With 3 inserts, 2 updates, 0 deletes and 5 unchanged,
        // this returns 5 while the total is 10.
        return insertCounter + updateCounter + deleteCounter;
    }

    @Override
    public String toString() {
        return
                "  for insertion: " + insertCounter + "\n" +
                "  for update:    " + updateCounter + "\n" +
                "  for delete:    " + deleteCounter + "\n" +
                "  total:         " + getItemsTotalCount() + "\n";
    }
}
