package ir.tapsell.sdk;

/** Stand-in for Tapsell's ad request listener. */
public interface TapsellAdRequestListener {
    void onAdAvailable(String adId);

    void onError(String message);
}
