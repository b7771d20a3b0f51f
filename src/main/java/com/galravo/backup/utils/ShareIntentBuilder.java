/*
 * Collects file uris in the order added and folds their mime types into one shared type, which
 * build then puts on the share intent.
 */
package com.galravo.backup.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * Collects files with their mime types and builds the intent that shares them: ACTION_SEND for one
 * file, ACTION_SEND_MULTIPLE for more. Mixed types are sent as their common main type ("image/*")
 * or as any type.
 */
public class ShareIntentBuilder {

    private final ArrayList<Uri> uris = new ArrayList<Uri>();
    private String mimeType = null;

    public ShareIntentBuilder addFile(File file, String fileMimeType) {
        uris.add(Uri.fromFile(file));
        if (fileMimeType == null)
            fileMimeType = "*/*";
        if (mimeType == null) {
            mimeType = fileMimeType;
        } else if (!mimeType.equals(fileMimeType)) {
            String main = mimeType.substring(0, mimeType.indexOf('/') + 1);
            mimeType = fileMimeType.startsWith(main) && !main.equals("*/") ? main + "*" : "*/*";
        }
        return this;
    }

    public Intent build() {
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeType == null ? "*/*" : mimeType);
        return intent;
    }
}
