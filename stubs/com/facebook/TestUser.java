// Not a Facebook SDK class: the stand-in's own Facebook side, i.e. the Facebook account signed in
// on this device (what the Facebook app and Facebook's servers know). No Facebook account is on
// this machine: nobody is signed in unless a test's own call to signIn signs a test user in.
// The login and share screens of the stand-in answer from it, and so does its Graph API.
// No class of the app refers to it.
package com.facebook;

public final class TestUser {
    private static volatile TestUser signedIn;

    private final String userId;
    private final String name;
    private final String token;

    private TestUser(String userId, String name, String token) {
        this.userId = userId;
        this.name = name;
        this.token = token;
    }

    /** For tests only: signs a test user in to Facebook on this device. */
    public static void signIn(String userId, String name, String token) {
        signedIn = new TestUser(userId, name, token);
    }

    public static void signOut() {
        signedIn = null;
    }

    /** The test user signed in, or null. */
    public static TestUser current() {
        return signedIn;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
