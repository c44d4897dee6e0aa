// Stand-in for the Unity engine's player activity: a plain Activity, no engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
