/*
 * Stand-in for the Facebook SDK 3 login behaviours (a sign-in service that can't be reached here).
 */
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK,
    SUPPRESS_SSO
}
