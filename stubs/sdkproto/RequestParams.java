package sdkproto;

/** Stand-in for the parameters the ad SDK sends with a ping or an event batch: their kind. */
public final class RequestParams {
    public final String kind;

    public RequestParams(String kind) {
        this.kind = kind;
    }
}
