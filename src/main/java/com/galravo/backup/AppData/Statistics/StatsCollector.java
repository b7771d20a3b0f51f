/*
 * Groups four per-type statistic sets, for monitoring, upload, download and transcoding, and
 * derives upload totals either from a sync profile or from item collections. The monitor counters
 * must be filled before updateFromProfile, which turns them into upload totals according to the
 * actions each profile item allows. File-like kinds also add their totals into the File slot, so
 * File accumulates their sum.
 */
package com.galravo.backup.AppData.Statistics;

import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.Vitems.VItemCollection;
import com.galravo.backup.Protocol.SyncProfile.ProfileItem;
import com.galravo.backup.Protocol.SyncProfile.SyncProfile;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.FileUtils;

import java.util.Vector;

public class StatsCollector {
    /**
     * Lookups scan this array by stat class, and its order sets the section order in toString.
     */
    private StatsByType[] stats = new StatsByType[4];

    public StatsCollector(int contentTypeVarMask){
        stats[0] = new StatsByType<MonitorStat>(MonitorStat.class, contentTypeVarMask);
        stats[1] = new StatsByType<UploadStat>(UploadStat.class, contentTypeVarMask);
        stats[2] = new StatsByType<DownloadStat>(DownloadStat.class, contentTypeVarMask);
        stats[3] = new StatsByType<TranscodeStat>(TranscodeStat.class, contentTypeVarMask);
    }

    public StatsByType getStats(Class<? extends BaseStat> tClass){
        // Returns null for any class other than the four registered ones, for example TransferStat
        // itself. The methods below dereference the result directly, so they depend on passing one
        // of the four.
        for(StatsByType statsByType : stats)
            if(statsByType.getStatClass().equals(tClass))
                return statsByType;

        return null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        for(StatsByType statsByType : stats)
            builder.append(statsByType.toString());

        // The platform config's simple class name is appended after all the sections.
        return builder.append(FileUtils.getSimpleClassName(AppSettings.platformConfig.getClass())).toString();
    }

    public void updateFromProfile(SyncProfile syncProfile, DBconstans.BackupActionType backupActionType){
        Vector<ProfileItem> profileItems = syncProfile.getAllItems(backupActionType);

        for(ProfileItem profileItem : profileItems){
            DBconstans.ContentType contentType = profileItem.getContentType();
            // File's monitor counters already sum every file kind, and each kind adds its total to File below.
            if(contentType == DBconstans.ContentType.File)
                continue;
            MonitorStat monitorStat = (MonitorStat)getStats(MonitorStat.class).getStat(contentType);
            UploadStat uploadStat = (UploadStat)getStats(UploadStat.class).getStat(contentType);

            // Items not valid for sync get 0. Otherwise each enabled action adds its monitor
            // counter: with insert and delete on and counters 4, 2 and 1, the total is 4 + 1 = 5.
            uploadStat.setTotalItemsCount(
                    profileItem.isValidForSync() ?
                            (profileItem.isItemStateOn(DBconstans.ActionType.Insert) ? monitorStat.insertCounter : 0)
                            + (profileItem.isItemStateOn(DBconstans.ActionType.Update) ? monitorStat.updateCounter : 0)
                            + (profileItem.isItemStateOn(DBconstans.ActionType.Delete) ? monitorStat.deleteCounter : 0) :
                            0);

            // File-like kinds share a bit with File. Their total is added rather than set, so
            // File's total grows with each call unless it is reset.
            if((contentType.bitWise & DBconstans.ContentType.File.bitWise) != 0)
                getStats(UploadStat.class).getStat(DBconstans.ContentType.File).addTotalProgressCount(uploadStat.getTotalItemsCount());
        }
    }

    public void updateFromCollections(Vector<VItemCollection> vItemCollections){
        StatsByType statsByType = getStats(UploadStat.class);

        for(VItemCollection vItemCollection : vItemCollections){
            // This overwrites the collection type's own total, while the File slot below only
            // accumulates.
            statsByType.getStat(vItemCollection.getCollectionPreferredType()).setTotalItemsCount(vItemCollection.getSelectedItemCount(true));

            // File itself is excluded here so that its count is not added to itself.
            if(vItemCollection.getCollectionPreferredType() != DBconstans.ContentType.File
                    && (vItemCollection.getCollectionPreferredType().bitWise & DBconstans.ContentType.File.bitWise) != 0)
                statsByType.getStat(DBconstans.ContentType.File).addTotalProgressCount(vItemCollection.getSelectedItemCount(true));
        }
    }
}
