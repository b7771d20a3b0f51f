/*
 * Counts consecutive outcomes of one configured kind. With Fails, each failure adds one and each
 * success resets the count to zero; with Successes the roles swap. isLimitReached compares the
 * current run against the threshold given at construction.
 */
package com.galravo.backup.Protocol;

/**
 * Thread-unsafe counter of consecutive outcomes of the configured type
 */
public class FailureCounter {
    public enum Outcome { Fails, Successes };
    private final int threshold;
    private final Outcome outcomeType;
    protected int count = 0;

    public FailureCounter(Outcome fails, int maxFailedJournalEntries) {
        this.outcomeType = fails;
        this.threshold = maxFailedJournalEntries;
    }

    public void countFailure() {
        if (outcomeType == Outcome.Fails) {
            count++;
        } else {
            count = 0;
        }
    }

    public int getCount(){
        return this.count;
    }

    public boolean isLimitReached() {
        // With a threshold of 3, three matching outcomes in a row make this true. A threshold of
        // zero or less is reached before anything is counted.
        return count >= threshold;
    }

    public void countSuccess() {
        if (outcomeType == Outcome.Fails) {
            count = 0;
        } else {
            count++;
        }
    }
}
