package protos;

/** Stand-in for the ad SDK's session statistics message. */
public final class SessionStats {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private long sessionStart, sessionTotal, totalTime;

        public Builder setSessionStart(long value) { sessionStart = value; return this; }

        public Builder setSessionTotal(long value) { sessionTotal = value; return this; }

        public Builder setTotalTime(long value) { totalTime = value; return this; }

        public long getSessionStart() { return sessionStart; }

        public long getSessionTotal() { return sessionTotal; }

        public long getTotalTime() { return totalTime; }
    }
}
