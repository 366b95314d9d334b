/*
 * Stand-in for SafeDK's hook class, which no registry reached here serves. Its work is SafeDK's
 * build-time instrumentation, which does not run here, so the hook has nothing to do.
 */
package com.safedk.android.internal;

import android.content.Context;

public final class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
