/*
 * Stand-in for Google Play services' OAuth scope (com.google.android.gms.common.api.Scope): the
 * scope URI that signin.ScopeComparator sorts by.
 */
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }
}
