package app.gapi;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.internal.d_2;

final class UnsupportedClientFactory extends a_2.a_3 {
    @Override
    public final a_2.f_2 a(Context context, Looper looper, d_2 Context, Object object, GoogleApiClient.a_2 connectionCallbacks, GoogleApiClient.b_2 connectionFailedListener) {
        android.support.v4.media.session.b_2.a(object);
        int constant = h3.a_2.h;
        // throw null always raises NullPointerException, so this factory never returns a client.
        throw null;
    }
}
