// Stand-in for the push SDK's task that closes the push screen on the UI thread.
package cn.jpush.android.ui;

class d implements Runnable {
    private final PushActivity activity;

    d(PushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.b();
    }
}
