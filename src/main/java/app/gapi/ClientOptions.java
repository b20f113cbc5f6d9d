/*
 * Options value for the sign-in API. The constructor ignores every argument and sets each String
 * and Long field to null, and the field initializers fix all four booleans at false, so every
 * instance, DEFAULT_OPTIONS included, holds the same state.
 */
package app.gapi;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class ClientOptions implements Api.ApiOptions.Optional {
    public static final ClientOptions DEFAULT_OPTIONS = (new ClientOptions(false, false, null, false, null, null, false, null, null, null));
    private final String accountName;
    private final String idToken;
    private final String serverClientId;
    private final Long tokenExpiry;
    private final Long tokenIssued;
    private final boolean forceCodeForRefreshToken = false;
    private final boolean forceRefreshToken = false;
    private final boolean requestEmail = false;
    private final boolean requestProfile = false;

    @Override
    public final boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof ClientOptions)) {
            return false;
        } else {
            // Every term compares null with null, so any two ClientOptions count as equal, which
            // agrees with hashCode because all instances share one state.
            return Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null);
        }
    }

    @Override
    public final int hashCode() {
        // The nine fields are hashed in this order; since they never differ, every instance gives
        // the same hash.
        return Objects.hashCode(new Object[]{Boolean.valueOf(this.forceRefreshToken), Boolean.valueOf(this.forceCodeForRefreshToken), this.idToken, Boolean.valueOf(this.requestEmail), Boolean.valueOf(this.requestProfile), this.accountName, this.serverClientId, this.tokenExpiry, this.tokenIssued});
    }

    ClientOptions(boolean isTest, boolean forceNativeApplication, String googleClientId, boolean forceEndpoint, String userId, String flowName, boolean requestEmail, Long tokenExpiry, Long tokenIssued, ConstructorMarker marker) {
        this.idToken = null;
        this.accountName = null;
        this.serverClientId = null;
        this.tokenExpiry = null;
        this.tokenIssued = null;
    }
}
