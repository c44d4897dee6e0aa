// Stand-in for the push SDK's rich message entity: the fields the push screen reads.
package cn.jpush.android.data;

public class h extends c {
    public int L;
    public int J;
    public String a;
    public String P;
}
