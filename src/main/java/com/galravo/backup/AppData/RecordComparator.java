/*
 * Orders VRecords so that records whose field is 20 are grouped ahead of others when ascending and
 * behind them otherwise. Two field-20 records are compared by their attributes after masking, and
 * any two records that are not field 20 compare as equal.
 */
package com.galravo.backup.AppData;

import com.galravo.backup.AppData.Vitems.VRecord;

import java.util.Comparator;

final class RecordComparator implements Comparator<VRecord> {

	final boolean ascending;
	final int mask;
	
	RecordComparator(boolean ascending, int mask) {
	    this.ascending = ascending;
	    this.mask = mask;
    }

    private int firstField;
    private int secondField;
    private int firstAttr;
    private int secondAttr;

    @Override
    public int compare(final VRecord o1, final VRecord o2) {
        firstField = ((IntegerField) o1.getField()).getField();
        secondField = ((IntegerField) o2.getField()).getField();

        // Neither record has field 20, so they are treated as equal and keep their relative order
        // in a stable sort.
        if (!(firstField == 20 || secondField == 20)) return 0;
        if (firstField == 20) {
            if (secondField == 20) {
                firstAttr = ((IntegerAttribute) o1.getAttribute()).getAttribute();
                secondAttr = ((IntegerAttribute) o2.getAttribute()).getAttribute();
                // Only the masked attribute bits count. With mask 0x0F, the attributes 0x13 and
                // 0x05 give 3 - 5 = -2, so the first record sorts first.
                return (firstAttr & mask) - (secondAttr & mask);

            } else {
                // Only the first record has field 20; a negative result places it first when
                // ascending.
                return (ascending ? -100 : 100);
            }
        } else {
            return (ascending ? 100 : -100);
        }

    }
}
