package com.appbrain.core;

import proto.IntegrationIssue;
import sdkproto.Event;
import sdkproto.EventType;

/** The ad SDK's reporter under its statistics name, with integration-issue events. */
final class StatsReporter extends EventReporter {
    static Event.Builder eventFor(IntegrationIssue issue) {
        return newEvent(EventType.INTEGRATION_ISSUE).setMessage(issue.name());
    }
}
