/*
 * Holds one statistic object per content type, indexed by the enum's ordinal, all of the one class
 * given at construction. It also keeps a display name and start and end times. The constructor
 * fills each slot by reflection and leaves a slot null if instantiation fails, which is why the
 * loops here check for null. toString prints the timing and then each non-null slot's own text.
 */
package com.galravo.backup.AppData.Statistics;

import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.utils.FileUtils;

public class StatsByType<T extends BaseStat> {
    public volatile long startTime = 0;
    public volatile long endTime = 0;
    /**
     * The generic array is created as a BaseStat array and cast, with one slot per content type
     * ordinal.
     */
    protected T[] stats = (T[]) new BaseStat[DBconstans.ContentType.values().length];

    private Class statClass;
    private String name;

    @SuppressWarnings("unchecked")
    public StatsByType(Class<T> tClass, int contentTypeVarMask){
        // The class's simple name becomes the display name.
        this(tClass, FileUtils.getSimpleClassName(tClass), contentTypeVarMask);
    }

    public T getStat(DBconstans.ContentType contentType){
        return stats[contentType.ordinal()];
    }

    //Sum of failed items over all content types
    public int getFailedItemCount(){
        int result = 0;

        // Only TransferStat subclasses carry failed counts, so a container of MonitorStat always
        // returns 0.
        for(BaseStat stat : stats)
            if(stat != null && stat instanceof TransferStat)
                result += ((TransferStat)stat).failedItemCount;

        return result;
    }

    @SuppressWarnings("unchecked")
    public StatsByType(Class<T> tClass, String name, int contentTypeVarMask){
        statClass = tClass;
        this.name = name;

        for(int i = 0; i<stats.length; i++)
        try {
            stats[i] = tClass.newInstance();
        } catch (InstantiationException ignored) {
        } catch (IllegalAccessException ignored) {
        }
    }

    public Class getStatClass(){
        return statClass;
    }

    /**
     * When onlyFileTypes is set, only the four file-like kinds are aligned; otherwise every slot
     * is.
     */
    public void completeAll(boolean minOrMax, boolean onlyFileTypes){
        for(int i = 0; i < stats.length; i++){
            if(!onlyFileTypes
                    || i == DBconstans.ContentType.File.ordinal()
                    || i == DBconstans.ContentType.Image_File.ordinal()
                    || i == DBconstans.ContentType.Video_File.ordinal()
                    || i == DBconstans.ContentType.Audio_File.ordinal()){
                if(stats[i] != null)
                    stats[i].alignProgress(minOrMax);
            }
        }
    }

    @Override
    public String toString() {
        // Equal times, including both still being zero, mean the phase never ran.
        if(endTime == startTime)
            return name + "\n\tunaplicable\n";
        StringBuilder builder = new StringBuilder(name + "\n");

        long duration = endTime - startTime;
        builder.append("Start time: ");
        // %tT treats the long as epoch milliseconds and prints hours:minutes:seconds in the
        // default time zone.
        builder.append(String.format("%tT\n", startTime));

        builder.append("End time: ");
        builder.append(String.format("%tT\n", endTime));

        builder.append("Elapsed time: ");
        // The millisecond duration is split into hours, minutes and seconds. For example,
        // 3,725,000 ms prints 01:02:05.
        builder.append(String.format("%02d:%02d:%02d\n", duration / 3600000, (duration / 60000) % 60, (duration / 1000) % 60));

        for(int i = 0; i<stats.length; i++){
            if(stats[i] == null)
                continue;

            builder
                    .append(DBconstans.ContentType.values()[i].toString())
                    .append(": \n")
                    .append(stats[i].toString());
        }

        return builder.toString();
    }

}
