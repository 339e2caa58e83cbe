// Stand-in for Google Play services' APIs (Google Sign-In and Drive, services that cannot run
// here).
package com.google.android.gms.common.api;

/** An API a client can be built with, and its options. */
public final class Api<O> {
}
