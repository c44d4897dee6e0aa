// Stand-in for the push SDK's handler of the push screen: message 1 shows the message held in obj.
package cn.jpush.android.ui;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.data.c;

class e extends Handler {
    private final PushActivity activity;

    e(PushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            PushActivity.access$5800(activity, (c) msg.obj);
        }
    }
}
