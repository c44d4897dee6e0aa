// Stand-in for the push SDK's delivery report to its server: it is logged, nothing is sent.
package cn.jpush.android.a;

import android.content.Context;

public class c {

    public static void a(String msgId, int code, String extra, Context context) {
        cn.jpush.android.d.f.c("JPush", "report " + code + " for message " + msgId);
    }
}
