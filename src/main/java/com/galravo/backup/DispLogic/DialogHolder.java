/*
 * Holds package-wide static dialog references and a shared key string; nothing here creates, shows
 * or clears them, so the code that uses them decides their lifetime.
 */
package com.galravo.backup.DispLogic;

import android.app.Dialog;

public abstract class DialogHolder {

    public static String bitwiseKey = "itemsBitwise";

    public static CustomDialog primaryDialog;
    public static CustomDialog secondaryDialog;
    public static CustomDialog tertiaryDialog;

    public static Dialog  pendingDialog;
    public static Dialog  loadingDialog;
}
