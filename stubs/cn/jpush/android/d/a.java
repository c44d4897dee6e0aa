// Stand-in for the push SDK's helper that brings the app to the front: starts its launch activity.
package cn.jpush.android.d;

import android.content.Context;
import android.content.Intent;

public class a {

    public static void b(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
