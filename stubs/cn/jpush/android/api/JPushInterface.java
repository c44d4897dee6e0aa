// Stand-in for the push SDK's entry points: lifecycle hooks that do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /**
     * Empty here; the JPush SDK's onPause and onResume record usage statistics.
     */
    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
