package com.appbrain.core;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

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
  public abstract void fillInfo(MessageLite.Builder info, sdkproto.RequestParams params);

  /**
   * Returns the payload for the given request, filled in for the given type.
   *
   * @param adRequest request whose builder is filled in
   * @param message message that is put in the payload
   * @return the filled payload builder
   */
  private requestproto.Payload.Builder createPayload(MessageLite adRequest, String message,
                                                     sdkproto.RequestParams params) {
    MessageLite.Builder info = adRequest.toBuilder();
    fillInfo(info, params);

    // Now construct the payload
    requestproto.Payload.Builder payload =
        requestproto.Payload.newBuilder();
    payload.setData(ByteString.copyFrom(info.build().toByteArray()));
    payload.setMessage(message);
    return payload;
  }

  public final requestproto.Payload.Builder buildPing(MessageLite adRequest, String message) {
    return createPayload(adRequest, message, settings.getPingParams(items));
  }

  public final requestproto.Payload.Builder buildEvent(MessageLite adRequest, String message) {
    return createPayload(adRequest, message, settings.getEventParams(items));
  }
}
