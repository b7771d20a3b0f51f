package com.galravo.backup.DispLogic;

import java.util.Comparator;

/**
 * Sorts tabs by order, ascending, or reversed when descending is set; equal orders compare as 0.
 */
final class OrderComparator implements Comparator<MainActionBarActivity.MainTab>
{
    final boolean descending;

    OrderComparator(boolean descending)
    {
        this.descending = descending;
    }

    public int compare(final MainActionBarActivity.MainTab mainTabA, final MainActionBarActivity.MainTab mainTabB)
    {
        // For orders 2 and 5 this gives -1 ascending and 1 descending.
        return mainTabA.order < mainTabB.order ? -1 * (descending ? -1 : 1) : mainTabA.order == mainTabB.order ? 0 : 1 * (descending ? -1 : 1);
    }
}
