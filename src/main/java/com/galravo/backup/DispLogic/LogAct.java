/*
 * Shows the in-memory log entries from AppLog and refreshes the list when signalled. onCreate
 * registers this activity's handler with AppLog, then backs an ArrayAdapter directly with
 * AppLog.entries. New entries appear once handleMessage receives what 0 and notifies the adapter.
 * Any menu item opens the settings activity.
 */
package com.galravo.backup.DispLogic;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;

import java.util.logging.Level;

public class LogAct extends ListActivity implements Runnable, Handler.Callback
{
    Handler handler = new Handler(this);
    ArrayAdapter adapter;

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what)
        {
            case 0:
                adapter.notifyDataSetChanged();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.setHandler(handler);
        adapter = new ArrayAdapter<>(this, R.layout.logrecord, AppLog.entries);
        setListAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.log_act, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, AppDSettingsActivity.class));
        return true;
    }

    /**
     * run() writes 100 FINE test entries, one about every 100 ms. The counter is never reset, so a
     * second run on the same instance writes nothing.
     */
    int testLogCount = 0;
    @Override
    public void run() {
        while(testLogCount < 100) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AppLog.logMessage(Level.FINE, "Test Log");
            testLogCount++;
        }
    }
}
