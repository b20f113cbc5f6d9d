package app.gapi;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.signin.internal.zae;

/**
 * Implementations must supply both methods on top of Api.Client.
 */
public interface ServiceClient extends Api.Client {

    void setCallbacks(zae callbacks);

    void connect();
}
