/*
 * Callbacks that ConnectionService's users implement so the service can drive the screen. They
 * cover progress and message dialogs, titles, icons and status text set by resource id or by text,
 * and choice dialogs that hand button and cancel events back through listeners. They also expose
 * the login session and the service binder.
 */
package com.galravo.backup.ReceiversServices;

import android.content.DialogInterface;

import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.Protocol.LoginSession;

public interface ConnectionView {
    void displayDialog(int progress);
    void dismissDialog(DialogInterface dlg);
    void setTitleResource(int strId);
    void setMessageResource(int strId);
    void showChoiceDialog(CharSequence msgStrId, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnClickListener listener, int message, int titleResourceId, int iconResourceId);
    void showMessage(CharSequence message, DialogInterface.OnClickListener listener);
    void setStatusText(String text, boolean doSetTitle);
    void showDialog(CustomDialog.Builder dialog);
    void showOptionsDialog(CharSequence msgStrId, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnClickListener listener, int message, int titleResourceId, int iconResourceId);
    void showDialog(CharSequence msgStrId, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnClickListener listener) ;
    public void setIconResource(int iconResourceId) ;
    public void hideProgress() ;
    void refresh();
    LoginSession getProtocol();
    ConnectionService.ServiceBinder getService();
}
