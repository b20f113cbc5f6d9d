package j1;

import java.util.Arrays;

/** Stand-in for protobuf's immutable byte string: t() copies bytes in. */
public final class j_2 {
    private final byte[] bytes;

    private j_2(byte[] bytes) {
        this.bytes = bytes;
    }

    public static j_2 t(byte[] bytes) {
        return new j_2(Arrays.copyOf(bytes, bytes.length));
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, bytes.length);
    }
}
