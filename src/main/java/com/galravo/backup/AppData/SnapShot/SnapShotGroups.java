/*
 * Sorts the items of one or more SnapShotList pages into buckets held in a TreeMap keyed by
 * GroupKey. Each addList call records the page's parent, expected total and streaming flag. It
 * then appends every item to the bucket chosen by the current grouping type and advances the page
 * counter. NoGroup puts everything in one bucket, and DateGroup buckets items by the calendar
 * month of their modified date. setGroupType re-buckets the items already held into a fresh map
 * when the grouping type changes.
 */
package com.galravo.backup.AppData.SnapShot;

import com.galravo.backup.devices.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class SnapShotGroups {
    private String parent = null;
    /**
     * Expected item total taken from the last page added, minus the cache count passed to addList.
     */
    private int count = 0;
    /**
     * Items actually added since the last clear; getCount and isComplete compare it with count.
     */
    private int addedCount = 0;
    private boolean streaming = true;
    private int pageCount = 0;
    /**
     * Class of GroupKey read by addToGroups; NoGroup and DateGroup are handled, and any other
     * class makes addToGroups throw.
     */
    private Class<? extends GroupKey> groupType = NoGroup.class;
    private TreeMap<GroupKey, Vector<SnapShotItem2>> groups = new TreeMap<GroupKey, Vector<SnapShotItem2>>();

    public SnapShotGroups(Class<? extends GroupKey> groupType) {
        this.groupType=groupType;
    }

    public void clear() {
        // count, parent and streaming keep their values, but with addedCount at 0 getCount reports
        // 0 and isComplete holds only if count is also 0.
        addedCount=0;
        pageCount=0;
        groups.clear();
    }

    public int getCount() {
        // Reports the larger of the expected and added totals, or 0 before anything is added; e.g.
        // count 120 with 50 added gives 120, while 130 added against a count of 120 gives 130.
        return addedCount==0 ? 0 : addedCount>count ? addedCount : count;
    }

    public TreeMap<GroupKey, Vector<SnapShotItem2>> getGroups() {
        return groups;
    }

    public int getPageNumber() {
        // pageCount counts the pages added, so after two addList calls this returns 3.
        return pageCount + 1;
    }

    public boolean isComplete() {
        return addedCount==count;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void addList(SnapShotList list) {
        addList(list,0);
    }

    public void addList(SnapShotList list, int cacheCount) {
        // A null or empty list is ignored entirely, so it changes neither count nor the page
        // counter.
        if (list==null || list.getItemCount()==0) {
            return;
        }
        parent=list.getParent();
        // count is overwritten by each page, not summed; e.g. a list reporting 120 items with
        // cacheCount 20 sets count to 100, and isComplete turns true once 100 items have been
        // added.
        count=list.getItemCount()-cacheCount;
        streaming=list.isStreaming();
        setGroupType(groupType);
        for (SnapShotItem2 item : list.getItems()) {
            addToGroups(groups, item);
            addedCount++;
        }
        pageCount++;
    }

    public boolean setGroupType(Class<? extends GroupKey> groupType) {
        // The return value tells the caller whether the buckets were rebuilt; the same class means
        // there is nothing to do.
        if (groupType==this.groupType) {
            return false;
        }
        this.groupType=groupType;
        // With no items yet only the type is recorded; otherwise a new map is filled while the old
        // buckets are iterated, and then swapped in.
        if (groups.size()>0) {
            TreeMap<GroupKey, Vector<SnapShotItem2>> newGroups = new TreeMap<GroupKey, Vector<SnapShotItem2>>();
            for (Map.Entry<GroupKey, Vector<SnapShotItem2>> groupSet : groups.entrySet()) {
                for (SnapShotItem2 item : groupSet.getValue()) {
                    addToGroups(newGroups,item);
                }
            }
            groups.clear();
            groups=newGroups;
            return true;
        }
        return false;
    }

    /**
     * The target map is a parameter so that setGroupType can fill a fresh map; TreeMap finds
     * buckets through compareTo, so keys that compare as 0 share one bucket.
     */
    private boolean addToGroups(TreeMap<GroupKey, Vector<SnapShotItem2>> gs, SnapShotItem2 item) {
        if (groupType==NoGroup.class) {
            // NoGroup keys always compare as 0, so the singleton always finds the one shared
            // bucket.
            Vector<SnapShotItem2> group = gs.get(NoGroup.getInstance());
            if (group==null) {
                group = new Vector<SnapShotItem2>();
                gs.put(NoGroup.getInstance(),group);
            }
            group.add(item);

            return true;
        }
        else
        if (groupType==DateGroup.class) {

            // A missing modified date, or one at epoch 0, counts as undated and sends the item to
            // the bucket that sorts last.
            Date timestamp = item.getModified()==null || item.getModified().getTime()==0 ? null : item.getModified();

            // Items dated in the same month get the same truncated timestamp and therefore the
            // same bucket.
            GroupKey itemGroupKey = new DateGroup(DateGroup.DateGroupUnit.MONTH,timestamp);

            Vector<SnapShotItem2> group = gs.get(itemGroupKey);
            if (group==null) {
                group = new Vector<SnapShotItem2>();
                gs.put(itemGroupKey, group);
            }
            group.add(item);

            return true;
        }
        else {
            throw new RuntimeException("Grouping type "+groupType+"is not supported");
        }
    }

    /**
     * Keys order the buckets through compareTo; equals compares only hash codes.
     */
    public static abstract class GroupKey implements Comparable {
        public abstract String getLabel();

        @Override
        public abstract int hashCode();

        @Override
        public boolean equals(Object obj) {
            return obj.hashCode()==hashCode();
        }
    }

    public static class NoGroup extends GroupKey {
        private static NoGroup INSTANCE = new NoGroup();

        public static NoGroup getInstance() {
            return INSTANCE;
        }

        @Override
        public String getLabel() {
            // NoGroup buckets carry no label.
            return null;
        }

        @Override
        public int compareTo(Object o) {
            return 0;
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }

    /**
     * Key for a calendar period: the date is truncated to the start of its unit and stored as
     * timestamp, which drives ordering, hashing and the label.
     */
    public static class DateGroup extends GroupKey {
        private boolean undated = false;
        private long timestamp = -1;
        private Calendar calendar = null;
        private DateGroupUnit unit = null;
        private boolean descending = false;

        public DateGroup(DateGroupUnit unit, Date d) {
            this(unit, d, false);
        }

        public DateGroup(DateGroupUnit unit, Date d, boolean descending) {
            // An undated key takes the current time. It sorts after every dated key and its label
            // is empty.
            undated=d==null;
            if (undated) {
                d = new Date();
            }
            this.descending=descending;
            this.unit=unit;
            // calendar holds the full date in the default time zone; untimed starts with every
            // field at zero and receives only the fields the unit keeps, so the time of day drops
            // out.
            calendar=new GregorianCalendar(0,0,0,0,0,0);
            calendar.setTime(d);

            Calendar untimed = new GregorianCalendar(0,0,0,0,0,0);

            switch (this.unit) {
                // e.g. any date in a given year becomes midnight on the first of January of that
                // year.
                case YEAR:
                    untimed.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                    untimed.set(Calendar.MONTH, 0);
                    untimed.set(Calendar.DAY_OF_MONTH, 1);
                    timestamp = untimed.getTimeInMillis();
                    break;
                // Any day in a month becomes midnight on the first of that month, which is the
                // unit SnapShotGroups uses.
                case MONTH:
                    untimed.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                    untimed.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                    untimed.set(Calendar.DAY_OF_MONTH, 1);
                    timestamp = untimed.getTimeInMillis();
                    break;
                case WEEK_OF_MONTH:
                    untimed.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                    untimed.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                    untimed.set(Calendar.WEEK_OF_MONTH, calendar.get(Calendar.WEEK_OF_MONTH));
                    timestamp = untimed.getTimeInMillis();
                    break;
                case WEEK_OF_YEAR:
                    untimed.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                    untimed.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                    untimed.set(Calendar.WEEK_OF_YEAR, calendar.get(Calendar.WEEK_OF_YEAR));
                    timestamp = untimed.getTimeInMillis();
                    break;
                case WEEK:
                case DAY:
                case HOUR:
                case MINUTE:
                    // Fixed-length units floor the epoch milliseconds to a multiple of remainder,
                    // counted from the epoch rather than local midnight; e.g. with HOUR, 7,300,000
                    // minus 7,300,000 % 3,600,000 = 100,000 gives 7,200,000.
                    timestamp=d.getTime()-(d.getTime()%unit.remainder);
                    break;
            }
        }

        @Override
        public String getLabel() {
            // Dated keys format their truncated timestamp with the unit's pattern in the locale of
            // the app's current language setting.
            return this.undated ? "" : new SimpleDateFormat(unit.datePattern, new Locale(AppSettings.defaultProps.currentLanguage.resolveValue())).format(timestamp);
        }

        @Override
        public int compareTo(Object obj) {
            // A key of another class compares as equal.
            if (!(obj instanceof DateGroup)) {
                return 0;
            }
            if (undated != ((DateGroup)obj).undated) {
                return undated ? 1 : -1;
            }
            long n = timestamp - ((DateGroup)obj).timestamp;
            if (n<0) {
                // With descending false, a smaller timestamp returns 1 and sorts after, so the
                // default order puts the newest period first; descending true reverses this.
                return descending ? -1 : 1;
            }
            else
            if (n>0) {
                return descending ? 1 : -1;
            }
            else
                return 0;
        }

        @Override
        public int hashCode() {
            // All undated keys hash to -1, and dated keys hash the decimal text of their
            // timestamp, so equals matches keys of the same period.
            return undated ? -1 : Long.toString(timestamp).hashCode();
        }

        /**
         * Each unit pairs a length in milliseconds with a SimpleDateFormat pattern for labels; the
         * length is used only by the fixed-length units, and -1 marks units truncated through
         * Calendar fields.
         */
        public static enum DateGroupUnit {
            MINUTE(60000,"yyyy MMMM dd HH:mm"),
            HOUR(3600000,"yyyy MMMM dd HH"),
            DAY(86400000,"yyyy MMMM dd"),
            WEEK(604800000,"yyyy MMMM 'week' W"),
            WEEK_OF_MONTH(-1,"yyyy MMMM 'week' W"),
            WEEK_OF_YEAR(-1,"yyyy 'week' w"),
            MONTH(-1,"MMMM yyyy"),
            YEAR(-1,"yyyy");

            public final long remainder;
            public final String datePattern;

            DateGroupUnit(long remainder, String pattern){
                this.remainder = remainder;
                this.datePattern=pattern;
            }
        }
    }
}
