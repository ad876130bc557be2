package com.mm.neopanicguard.neopg;

/** The build's constants, as the Android build would generate them. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.mm.neopanicguard.neopg";
    /** Server host prefixes tried in turn at sign-in (util/RootUrlUtils); each ends in ".". */
    public static final String[] SERVER_PREFIX = {"eu.", "us."};
}
