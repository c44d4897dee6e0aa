// Stand-in for the push SDK's full screen web view: a plain WebView.
package cn.jpush.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.jpush.android.data.c;

public class FullScreenView extends WebView {

    public FullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initModule(Context context, c entity) {
    }

    public boolean webviewCanGoBack() {
        return canGoBack();
    }

    public void webviewGoBack() {
        goBack();
    }

    public void destory() {
        destroy();
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }
}
