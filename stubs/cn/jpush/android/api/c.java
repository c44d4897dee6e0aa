// Stand-in for the push SDK's fallback for a message the rich screen can't show: it is logged.
package cn.jpush.android.api;

import android.content.Context;

public class c {

    public static void a(Context context, cn.jpush.android.data.c entity, int flag) {
        cn.jpush.android.d.f.g("JPush", "not shown: message " + entity.c_3);
    }
}
