/*
 * Turns handler messages into calls on a Downloader, so those notifications run on the thread of
 * the Handler this callback is attached to. The message code picks the notify method. For codes 1
 * to 5, obj must be an Object array holding that method's arguments in order, and it is cast
 * without any checks.
 */
package com.galravo.backup.Protocol.request;

import android.os.Handler;
import android.os.Message;

import com.galravo.backup.AppData.SnapShot.SnapShotItem2;

import java.io.File;

class ManagerMessageHandler implements Handler.Callback {
    final Downloader manager;
    ManagerMessageHandler(Downloader manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // Code 0 carries no payload, so obj is never read for it.
                manager.notifyStarted();
                return true;
            case 1:
                manager.notifyItemProgress((SnapShotItem2) ((Object[]) message.obj)[0],
                        (Long) ((Object[]) message.obj)[1]);
                return true;
            case 2:
                manager.notifyItemStored((SnapShotItem2) ((Object[]) message.obj)[0],
                        (File) ((Object[]) message.obj)[1]);
                return true;
            case 3:
                // Code 3 carries a single Integer in the first slot of the array.
                manager.notifyDone((Integer) ((Object[]) message.obj)[0]);
                return true;
            case 4:
                manager.notifyProgress((Integer) ((Object[]) message.obj)[0],
                        (Integer) ((Object[]) message.obj)[1]);
                return true;
            case 5:
                manager.notifyRange((Integer) ((Object[]) message.obj)[0],
                        (Integer) ((Object[]) message.obj)[1]);
                return true;
        }
        // Any other code returns false, so the Handler's own handleMessage receives the message.
        return false;
    }
}
