/*
 * Adapts ChangeMonitor.monitorFiles to the MonitorStep interface, passing the action type, sync
 * profile and flag straight through and returning the result unchanged, so callers can treat it
 * like the other monitor steps.
 */
package com.galravo.backup.AppData;

import com.galravo.backup.Protocol.SyncProfile.SyncProfile;

class QuaternaryActionFilter
        implements ChangeMonitor.MonitorStep
{
    final ChangeMonitor owner;

    QuaternaryActionFilter(ChangeMonitor paramChangeMonitor)
    {
        this.owner = paramChangeMonitor;
    }

    @Override
    public boolean runStep(DBconstans.BackupActionType paramBackupActionType, SyncProfile paramSyncProfile, boolean paramBoolean) {
        return this.owner.monitorFiles(paramBackupActionType, paramSyncProfile, paramBoolean);
    }
}
