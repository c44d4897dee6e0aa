// Stand-in for the push SDK's message entity: the fields the push screen reads.
package cn.jpush.android.data;

import java.io.Serializable;

public class c implements Serializable {
    public int p;
    public String c_3;
    public boolean q;
}
