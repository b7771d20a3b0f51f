/*
 * Builds a table that maps each MediaType ordinal to a case number (image 1, video 2, audio 3) so
 * code can switch on the enum.
 */
package com.galravo.backup.DispLogic;

import com.galravo.backup.AppData.DBconstans;

class MediaTypeSwitchMap2 {
    static final int[] $SwitchMap$com$galravo$backup$AppData$DBconstans$MediaType;

    static {
        int[] iArr = new int[DBconstans.MediaType.values().length];
        $SwitchMap$com$galravo$backup$AppData$DBconstans$MediaType = iArr;
        // Each entry is guarded separately, so a constant missing from MediaType at runtime leaves
        // its slot at 0 instead of failing class loading.
        try {
            iArr[DBconstans.MediaType.image.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[DBconstans.MediaType.video.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[DBconstans.MediaType.audio.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
