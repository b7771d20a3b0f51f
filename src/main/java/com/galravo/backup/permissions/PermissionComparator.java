/*
 * Orders permission groups alphabetically by enum constant name; PermissionManager sorts and
 * compares group lists in this order.
 */
package com.galravo.backup.permissions;

import java.util.Comparator;

final class PermissionComparator implements Comparator<PermissionEntry> {

    @Override
    public int compare(PermissionEntry o1, PermissionEntry o2) {
        return o1.name().compareTo(o2.name());
    }

}
