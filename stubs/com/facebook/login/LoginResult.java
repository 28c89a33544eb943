// Stand-in for the Facebook SDK's LoginResult: what a login that went through gives.
package com.facebook.login;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class LoginResult {
    private final Set<String> recentlyGrantedPermissions;

    public LoginResult(Set<String> recentlyGrantedPermissions) {
        this.recentlyGrantedPermissions = Collections.unmodifiableSet(new LinkedHashSet<>(recentlyGrantedPermissions));
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }
}
