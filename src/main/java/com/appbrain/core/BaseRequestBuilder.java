package com.appbrain.core;

import java.util.Collections;
import java.util.List;

/**
 * Base class for building request payloads.
 */
public abstract class BaseRequestBuilder {

  private final List items;
  private final RequestSettings settings;

  public BaseRequestBuilder() {
    this(null);
  }

  public BaseRequestBuilder(List items) {
    this.items = items;
    this.settings = RequestSettings.getInstance();
  }

  public final List getItems() {
    // A null list reads as empty here, but the ping and event params still receive the raw,
    // possibly null, list.
    return items == null ? Collections.emptyList() : items;
  }

  /**
   * Subclasses fill the request info for the given params before it is serialized into the payload
   * data.
   */
  public abstract void fillInfo(j1.u_2.a_2 aInfo, sdkproto.RequestParams type);

  /**
   * Returns the payload for the given request, filled in for the given type.
   *
   * @param adRequest request whose builder is filled in
   * @param message message that is put in the payload
   * @return the filled payload builder
   */
  private requestproto.Payload.Builder createPayload(j1.p_2 adRequest, String message,
                                                     sdkproto.RequestParams adType) {
    j1.u_2.a_2 info = adRequest.E();
    fillInfo(info, adType);

    // Now construct the ad object
    requestproto.Payload.Builder ad =
        requestproto.Payload.newBuilder();
    ad.setData(j1.j_2.t(info.h().a()));
    ad.setMessage(message);
    return ad;
  }

  public final requestproto.Payload.Builder buildPing(j1.p_2 adRequest, String message) {
    return createPayload(adRequest, message, settings.getPingParams(items));
  }

  public final requestproto.Payload.Builder buildEvent(j1.p_2 adRequest, String message) {
    return createPayload(adRequest, message, settings.getEventParams(items));
  }
}
