package app.gapi;

import com.google.android.gms.common.api.a_2;

/**
 * Implementations must supply both methods on top of a_2.f_2.
 */
public interface ServiceClient extends a_2.f_2 {

    void setCallbacks(h3.f_2 callbacks);

    void connect();
}
