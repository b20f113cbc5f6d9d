package protos;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import j1.Json;
import j1.s_2;
import j1.u_2;

/** Stand-in for the list of interstitial events the ad server sends. */
public final class InterstitialEventList extends u_2 {
    private final List<InterstitialEvent> events;

    public InterstitialEventList(List<InterstitialEvent> events) {
        this.events = events;
    }

    public static InterstitialEventList parseFrom(byte[] data) throws s_2 {
        JSONArray array = Json.parse(data).optJSONArray("events");
        List<InterstitialEvent> events = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) events.add(new InterstitialEvent(array.optJSONObject(i)));
        return new InterstitialEventList(events);
    }

    public List<InterstitialEvent> getEventsList() {
        return events;
    }

    @Override
    public byte[] a() {
        JSONArray array = new JSONArray();
        for (InterstitialEvent event : events) array.put(event.fields());
        return Json.bytes(Json.put(new JSONObject(), "events", array));
    }
}
