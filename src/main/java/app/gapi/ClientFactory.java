package app.gapi;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.internal.d_2;

final class ClientFactory extends a_2.a_3 {
    @Override
    public final a_2.f_2 a(Context context, Looper looper, d_2 Context, Object object, GoogleApiClient.a_2 connectionCallbacks, GoogleApiClient.b_2 connectionFailedListener) {
        // Throws ClassCastException if the options object is not a ClientOptions.
        ClientOptions clientOptions = (ClientOptions)object;

        // The parameter named Context is the d_2 argument, not an Android Context.
        return new h3.a_2(context, looper, true, Context, h3.a_2.g(Context), connectionCallbacks, connectionFailedListener);
    }
}
