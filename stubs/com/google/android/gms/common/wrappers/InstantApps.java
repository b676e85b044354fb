// Stand-in for Google Play services' InstantApps: tells whether the app runs as an
// instant app. This build is always an installed app.
package com.google.android.gms.common.wrappers;

import android.content.Context;

public final class InstantApps {
    private InstantApps() {
    }

    public static boolean isInstantApp(Context context) {
        return false;
    }
}
