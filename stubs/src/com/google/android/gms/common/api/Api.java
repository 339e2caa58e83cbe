// Stand-in for Google Sign-In, a sign-in service that cannot run here: it signs in one plain
// stand-in account.
package com.google.android.gms.common.api;

/** An API a client can be built with, and its options. */
public final class Api<O> {
}
