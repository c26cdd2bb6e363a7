/*
 * Stand-in: MApplication imports MultiDex from this package, which no served library holds.
 * It hands on to the served support library's android.support.multidex.MultiDex.
 */
package qvbian.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
        android.support.multidex.MultiDex.install(context);
    }
}
