// Stand-in for the crash reporting framework, which no registry here serves: starting it does
// nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
