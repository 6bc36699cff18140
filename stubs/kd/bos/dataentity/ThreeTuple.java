// Stand-in for the platform's triple.
package kd.bos.dataentity;

public class ThreeTuple<T1, T2, T3> {
    public final T1 item1;
    public final T2 item2;
    public final T3 item3;

    public ThreeTuple(T1 item1, T2 item2, T3 item3) {
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
    }
}
