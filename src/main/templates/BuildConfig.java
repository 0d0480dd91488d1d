package com.example;

/** Build settings, filled in by Maven from the pom's properties (see README). */
public final class BuildConfig {
    private BuildConfig() {}

    public static final boolean DEBUG = ${beltador.debug};

    /** Base address of the auth server: -Dbeltador.authBaseUrl=... on the mvn command line. */
    public static final String AUTH_BASE_URL = "${beltador.authBaseUrl}";
}
