// Stand-in for the Solvoria sign-in SDK's build settings. There is no sign-in server, so the
// authorize page is blank.
package com.solvoria.android.sdk.common;

public final class Config {
    public static final boolean IS_DEBUG = false;
    public static final String AUTHORIZE_URL = "about:blank";
}
