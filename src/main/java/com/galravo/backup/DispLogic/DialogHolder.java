package com.galravo.backup.DispLogic;

import android.app.Dialog;

/**
 * Static slots shared across the app. A dialog stays referenced here until its field is
 * reassigned.
 */
public abstract class DialogHolder {

    public static String bitwiseKey = "itemsBitwise";

    public static Dialog2 primaryDialog;
    public static Dialog2 secondaryDialog;
    public static Dialog2 tertiaryDialog;

    public static Dialog  pendingDialog;
    public static Dialog  loadingDialog;
}
