package j1;

/** Stand-in for protobuf's invalid-data exception. */
public class s_2 extends java.io.IOException {
    public s_2(Throwable cause) {
        super(cause);
    }
}
