/*
 * Under Robolectric, checks three things about ClientFactory. It builds an unconnected
 * SignInClientImpl from default settings and options. It throws ClassCastException when the
 * options argument has another type, and UnsupportedClientFactory throws NullPointerException for
 * the same call. A separate test checks that ClientOptions equality and hashing go by field
 * values, so a hand-built instance matches DEFAULT_OPTIONS.
 */
package app.gapi;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ClientFactoryTest {
    /**
     * The callbacks and listener do nothing; buildClient only needs real arguments here.
     */
    private final GoogleApiClient.ConnectionCallbacks callbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override public void onConnected(android.os.Bundle hint) { }
        @Override public void onConnectionSuspended(int cause) { }
    };
    private final GoogleApiClient.OnConnectionFailedListener listener = result -> { };

    @Test
    public void factoryBuildsTheSignInClientAndTheUnsupportedOneRefuses() {
        ClientSettings settings = ClientSettings.createDefault(RuntimeEnvironment.getApplication());
        Object client = new ClientFactory().buildClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), settings,
                ClientOptions.DEFAULT_OPTIONS, callbacks, listener);
        assertTrue(client instanceof SignInClientImpl);
        // A freshly built client has not been connected.
        assertFalse(((SignInClientImpl) client).isConnected());
        try {
            // A String in the options slot makes the factory's cast fail, which is the outcome the
            // test wants.
            new ClientFactory().buildClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), settings, "not options", callbacks, listener);
            fail();
        } catch (ClassCastException expected) {
        }
        try {
            new UnsupportedClientFactory().buildClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), settings,
                    ClientOptions.DEFAULT_OPTIONS, callbacks, listener);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void optionsCompareAndHashAsWritten() {
        // These values must be exactly those of DEFAULT_OPTIONS, since the two are asserted equal
        // and to hash alike; the trailing null is part of that match.
        ClientOptions other = new ClientOptions(true, true, "client", true, "user", "flow", true, 1L, 2L, null);
        assertEquals(ClientOptions.DEFAULT_OPTIONS, other);
        assertEquals(ClientOptions.DEFAULT_OPTIONS.hashCode(), other.hashCode());
        // Comparing with an object of another type must give false rather than throw.
        assertNotEquals(ClientOptions.DEFAULT_OPTIONS, "options");
    }
}
