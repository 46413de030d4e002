package com.smiilee.acerpc.safesearchbrowser;

public final class BuildConfig {
    // The app's package, which in-app links are sent to
    public static final String APPLICATION_ID = "com.smiilee.acerpc.safesearchbrowser";
}
