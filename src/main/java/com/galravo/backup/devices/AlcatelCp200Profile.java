/*
 * A device profile that sets ready to true, replaces the parent's index lists so that index 40 is
 * both supported and hidden, and reports support for contacts and messages.
 */
package com.galravo.backup.devices;

public class AlcatelCp200Profile extends AlcatelProfile {
    public AlcatelCp200Profile() {
        deviceModel = "Alcatel_CP200";
        ready = true;
    }

    @Override
    protected void initIndexes() {
        super.initIndexes();
        // Assigns new arrays, so the lists built by super.initIndexes are discarded.
        supportedIndexes = new int[]{2,39,40};
        hiddenIndexes = new int[]{40};
    }

    @Override
    public boolean supportsContacts() {
        return true;
    }

    @Override
    public boolean supportsMessages() {
        return true;
    }

    @Override
    public String getAccountLabel() {
        return "cp200.xml";
    }
}
