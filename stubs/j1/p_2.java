package j1;

/** Stand-in protobuf message that can be turned back into its builder (E()). */
public abstract class p_2 extends u_2 {
    public abstract u_2.a_2 E();
}
