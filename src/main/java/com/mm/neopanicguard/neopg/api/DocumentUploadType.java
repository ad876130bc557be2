/*
 * Upload categories whose string form is the lowercase name, such as "evidence", whatever the
 * device locale.
 */
package com.mm.neopanicguard.neopg.api;

import java.util.Locale;

public enum  DocumentUploadType {
    CHECKIN,
    WALLET,
    EVIDENCE;

    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.ENGLISH);
    }
}
