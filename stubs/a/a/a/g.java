package a.a.a;

import android.content.Context;

/**
 * Stand-in for the share library's set-up call (obfuscated name kept as the code calls it).
 * Android's share sheet needs no set-up, so this does nothing.
 */
public class g {

    public static void a(Context context) {
    }
}
