package j1;

/**
 * Stand-in for the protobuf-lite runtime the ad SDK was built with (its names as the SDK calls
 * them): u_2 is a message, a() its bytes; a_2 a builder, h() builds.
 */
public abstract class u_2 {
    public abstract byte[] a();

    public interface a_2 {
        u_2 h();
    }
}
