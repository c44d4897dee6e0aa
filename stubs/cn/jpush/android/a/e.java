// Stand-in for the push SDK's URL check: a URL the web view can load.
package cn.jpush.android.a;

import android.webkit.URLUtil;

public class e {

    public static boolean a(String url) {
        return URLUtil.isValidUrl(url);
    }
}
