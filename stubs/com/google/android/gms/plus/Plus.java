// Stand-in for the Google+ API, only asked for at sign-in.
package com.google.android.gms.plus;

public class Plus {

    /** The Plus API. */
    public static final String API = "Plus API";
    /** The plus-login scope. */
    public static final String SCOPE_PLUS_LOGIN = "plus.login scope";
}
