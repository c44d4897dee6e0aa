// Stand-in for the channel SDK's user center screen: a plain Activity.
package com.belsanex.ganga.usercenter.activity;

import android.app.Activity;

public class UserCenterActivity extends Activity {
}
