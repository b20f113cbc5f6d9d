package ir.tapsell.sdk;

/** Stand-in for Tapsell's ad show listener. */
public interface TapsellAdShowListener {
    void onOpened();

    void onClosed();
}
