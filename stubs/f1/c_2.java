package f1;

/** Stand-in install referrer listener: a(code) when set up, b() when disconnected. */
public interface c_2 {
    void a(int responseCode);

    void b();
}
