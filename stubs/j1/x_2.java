package j1;

/** Stand-in protobuf parser: b() reads a message from its bytes. */
public interface x_2 {
    Object b(byte[] data) throws s_2;
}
