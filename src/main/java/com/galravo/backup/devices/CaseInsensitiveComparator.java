/*
 * Compares with compareToIgnoreCase, so "abc" and "ABC" compare as 0; a null argument throws.
 */
package com.galravo.backup.devices;

import java.util.Comparator;

/**
 * Orders strings ignoring case.
 */
public class CaseInsensitiveComparator implements Comparator<String> {
    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareToIgnoreCase(rhs);
    }
}
