/*
 * Shows a pushed entity in a full-screen web view, or passes it on and closes. onCreate and
 * onNewIntent read a boolean extra and a serialized entity from the intent, copy the entity's c_3
 * into the activity, and hand the entity to a(entity); type 0 posts a what=1 message to handler
 * e_3 after 500 ms. The static access$5800 inflates the layout, binds FullScreenView d and chooses
 * a local file or the remote url. Back presses walk the web view history first, then report code
 * 1006 and leave through b(). Pause, resume and destroy are forwarded to d whenever it is bound.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.d.f;
import cn.jpush.android.data.h;

import java.io.File;

public class PushActivity extends Activity
{
    /**
     * Twenty strings filled once by the static initializer; every lookup below indexes into this
     * array, so the slot numbers used here must stay in step with that block.
     */
    static final String z[];
    /**
     * Copied from the entity's c_3 on each intent and passed along with result codes 1000 and 1006
     * to cn.jpush.android.a.c.a.
     */
    String c_3;
    /**
     * Set from the rich entity's J; only when it equals 1 does b() go on past finish() to inspect
     * the task stack.
     */
    int a_4 = 0;
    /**
     * Boolean extra read under key z[4]; when true, the local file is never loaded and the code
     * 1000 call is skipped.
     */
    boolean b = false;
    /**
     * Bound only in access$5800 when the entity's q is set, so every lifecycle method checks it
     * for null first.
     */
    FullScreenView d = null;
    /**
     * Receives the what=1 message that a() posts; onDestroy clears pending what=2 messages from
     * it.
     */
    private Handler e_3 = new e(this);

    /**
     * A null entity finishes at once; p equal to 0 schedules a what=1 message carrying the entity
     * 500 ms later on e_3, and any other p is handed to cn.jpush.android.api.c.a with 0 before the
     * activity finishes.
     */
    private void a(cn.jpush.android.data.c entity)
    {
        if(entity == null)
        {
            f.h(z[1], z[2]);
            finish();
            return;
        }
        switch(entity.p)
        {
        default:
            f.g(z[1], z[0] + entity.p);
            cn.jpush.android.api.c.a(this, entity, 0);
            finish();
            return;

        case 0:
            Message message = new Message();
            message.what = 1;
            message.obj = entity;
            e_3.sendMessageDelayed(message, 500L);
            break;
        }
    }

    // Decodes the obfuscated string table
    static
    {
        // Fills decoded slot by slot: the outer loop takes the current encoded text, the inner
        // loop XORs each character with one of five keys chosen by its position mod 5, and once
        // pos reaches the length the result is interned and stored.
        String decoded[] = new String[20];
        String encoded = "";
        int state = -1;
        int slot = 0;
        outer:
        while(true)
        {
            char chars[] = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int phase;
            if(length <= 1)
            {
                pos = 0;
                phase = 0;
            } else
            {
                pos = 0;
                phase = 1;
            }
            while(true)
            {
                // phase 0 transforms one character; phase 1 checks whether every character has
                // been processed, so the two alternate until the string is done.
                if(phase == 0)
                {
                    int at = pos;
                    while(true)
                    {
                        char ch = chars[at];
                        int key;
                        // The key cycles with position, for example the character at pos 7 uses
                        // the key for 7 % 5 = 2.
                        switch(pos % 5)
                        {
                        case 0:
                            key = 115;
                            break;
                        case 1:
                            key = 50;
                            break;
                        case 2:
                            key = 6;
                            break;
                        case 3:
                            key = 94;
                            break;
                        default:
                            key = 14;
                            break;
                        }
                        chars[at] = (char)(key ^ ch);
                        pos++;
                        // For a non-empty string this exits after one character and returns to the
                        // length check.
                        if(length != 0)
                            break;
                        at = length;
                    }
                    phase = 1;
                    continue;
                }
                if(length <= pos)
                {
                    String value = new String(chars).intern();
                    // state starts at -1, so the default branch stores slot 0, and each case then
                    // stores the next slot and advances; case 18 stores slot 19, publishes the
                    // array to z and leaves the loop, giving 20 stores in order.
                    switch(state)
                    {
                    case 0:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 2;
                        state = 1;
                        continue outer;
                    case 1:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 3;
                        state = 2;
                        continue outer;
                    case 2:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 4;
                        state = 3;
                        continue outer;
                    case 3:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 5;
                        state = 4;
                        continue outer;
                    case 4:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 6;
                        state = 5;
                        continue outer;
                    case 5:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 7;
                        state = 6;
                        continue outer;
                    case 6:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 8;
                        state = 7;
                        continue outer;
                    case 7:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 9;
                        state = 8;
                        continue outer;
                    case 8:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 10;
                        state = 9;
                        continue outer;
                    case 9:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 11;
                        state = 10;
                        continue outer;
                    case 10:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 12;
                        state = 11;
                        continue outer;
                    case 11:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 13;
                        state = 12;
                        continue outer;
                    case 12:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 14;
                        state = 13;
                        continue outer;
                    case 13:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 15;
                        state = 14;
                        continue outer;
                    case 14:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 16;
                        state = 15;
                        continue outer;
                    case 15:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 17;
                        state = 16;
                        continue outer;
                    case 16:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 18;
                        state = 17;
                        continue outer;
                    case 17:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 19;
                        state = 18;
                        continue outer;
                    case 18:
                        decoded[slot] = value;
                        z = decoded;
                        break outer;
                    default:
                        decoded[slot] = value;
                        encoded = "";
                        slot = 1;
                        state = 0;
                        continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * The entity must be an h, since the cast throws otherwise. Only when L is 0 does anything
     * follow the null check: J goes into a_4, the layout resource named by z[17] and z[16] is
     * inflated, and a missing layout finishes the activity. A url rejected by
     * cn.jpush.android.a.e.a sends the entity to api.c.a and closes the activity.
     */
    static void access$5800(PushActivity activity, cn.jpush.android.data.c entity)
    {
        f.e(z[1], z[13]);
        if(entity == null)
        {
            f.h(z[1], z[2]);
            activity.finish();
        } else
        {
            h richEntity = (h)entity;
            if(richEntity.L == 0)
            {
                activity.a_4 = richEntity.J;
                // getIdentifier returns 0 when no resource matches, which is the case tested next.
                int layoutId = activity.getResources().getIdentifier(z[17], z[16], activity.getPackageName());
                if(layoutId == 0)
                {
                    f.j(z[1], z[12]);
                    activity.finish();
                } else
                {
                    activity.setContentView(layoutId);
                    String url = richEntity.a;
                    if(!cn.jpush.android.a.e.a(url))
                    {
                        cn.jpush.android.api.c.a(activity, entity, 0);
                        activity.finish();
                    } else
                    {
                        String localPath = richEntity.P;
                        // When q is false no view is bound and nothing is loaded, yet the code
                        // 1000 call below still runs.
                        if(richEntity.q)
                        {
                            int viewId = activity.getResources().getIdentifier(z[14], z[15], activity.getPackageName());
                            if(viewId == 0)
                            {
                                f.j(z[1], z[18]);
                                activity.finish();
                                return;
                            }
                            activity.d = (FullScreenView)activity.findViewById(viewId);
                            activity.d.initModule(activity, entity);
                            // The local path in P is preferred only when it is non-empty, the file
                            // exists after the z[19] text is removed from it, and b is false; the
                            // unmodified path is what gets loaded. Otherwise the remote url is
                            // loaded.
                            if(!TextUtils.isEmpty(localPath) && new File(localPath.replace(z[19], "")).exists() && !activity.b)
                                activity.d.loadUrl(localPath);
                            else
                                activity.d.loadUrl(url);
                        }
                        // Result code 1000 is reported once per display unless b is set.
                        if(!activity.b)
                            cn.jpush.android.a.c.a(activity.c_3, 1000, null, activity);
                    }
                }
            }
        }
    }

    /**
     * Finishes first, then acts only when a_4 is 1: if the top task's base and top activities
     * match by string form, cn.jpush.android.d.a.b(this) is called, and if they differ nothing
     * more happens. Any exception, such as an empty task list or a null name, reaches the catch
     * and the unconditional call below it.
     */
    public final void b()
    {
        finish();
        if(1 == a_4)
        {
            try
            {
                ActivityManager activitymanager = (ActivityManager)getSystemService(z[9]);
                // getRunningTasks is queried twice, so base and top come from separate snapshots.
                ComponentName componentname = activitymanager.getRunningTasks(1).get(0).baseActivity;
                ComponentName componentname1 = activitymanager.getRunningTasks(1).get(0).topActivity;
                f.c(z[1], z[10] + componentname.toString());
                f.c(z[1], z[11] + componentname1.toString());
                if(componentname != null && componentname1 != null && componentname1.toString().equals(componentname.toString()))
                    cn.jpush.android.d.a.b(this);
                return;
            }
            catch(Exception exception)
            {
                f.h(z[1], z[8]);
            }
            cn.jpush.android.d.a.b(this);
            return;
        } else
        {
            return;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first navigates the web view history; only at its start does it report code 1006
        // and leave through b().
        if(d != null && d.webviewCanGoBack())
        {
            d.webviewGoBack();
        } else
        {
            cn.jpush.android.a.c.a(c_3, 1006, null, this);
            b();
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Any exception while reading extras, such as a failed cast of the serialized entity,
        // finishes the activity instead of propagating.
        if(getIntent() != null)
            try
            {
                b = getIntent().getBooleanExtra(z[4], false);
                cn.jpush.android.data.c entity = (cn.jpush.android.data.c)getIntent().getSerializableExtra(z[6]);
                if(entity != null)
                {
                    c_3 = entity.c_3;
                    a(entity);
                } else
                {
                    f.h(z[1], z[7]);
                    finish();
                }
            }
            catch(Exception exception)
            {
                f.j(z[1], z[3]);
                exception.printStackTrace();
                finish();
            }
        else
        {
            f.h(z[1], z[5]);
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        if(d != null)
            d.destory();
        // Drops pending what=2 messages before the activity is torn down.
        if(e_3.hasMessages(2))
            e_3.removeMessages(2);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if(intent != null)
        {
            // setIntent makes later getIntent calls return this intent; the parsing below repeats
            // onCreate's for the reused instance.
            setIntent(intent);
            try
            {
                b = intent.getBooleanExtra(z[4], false);
                cn.jpush.android.data.c entity = (cn.jpush.android.data.c)intent.getSerializableExtra(z[6]);
                if(entity != null)
                {
                    c_3 = entity.c_3;
                    a(entity);
                } else
                {
                    f.h(z[1], z[7]);
                    finish();
                }
            }
            catch(Exception exception)
            {
                f.j(z[1], z[3]);
                exception.printStackTrace();
                finish();
            }
        } else
        {
            f.h(z[1], z[5]);
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(d != null)
            d.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(d != null)
            d.resume();
    }

    /**
     * runOnUiThread runs the d runnable immediately when called on the UI thread and otherwise
     * queues it there.
     */
    public final void a()
    {
        runOnUiThread(new d(this));
    }
}
