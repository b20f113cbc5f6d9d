package sdkproto;

import java.util.List;

/** Stand-in for the parameters the ad SDK sends with a ping or an event batch. */
public final class RequestParams {
    public final String kind;
    public final List items;

    public RequestParams(String kind, List items) {
        this.kind = kind;
        this.items = items;
    }
}
