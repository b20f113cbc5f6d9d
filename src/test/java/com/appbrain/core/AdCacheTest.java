/*
 * Runs AdCache against the ProtoClient test server, which serves a chosen response or an error and
 * counts requests. request sends one interstitial request and spins the main looper until a new
 * result lands in the shared list. Results therefore grow by one per call and can be read by index
 * for the rest of the test. The first test uses idle to move time past each cache lifetime. The
 * second checks weighted selection and that installed apps are left out.
 */
package com.appbrain.core;

import android.content.pm.PackageInfo;

import com.appbrain.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import proto.AdFormat;
import proto.AdResponse;

import static android.os.Looper.getMainLooper;
import static com.bririlix.dateconvert.ScreensTest.idle;
import static com.bririlix.dateconvert.common.RemoteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad cache asks the ad server, keeps no-fill and errors for a while, and picks ads by weight. */
@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {
    private final List<Object> results = new ArrayList<>();

    @Before
    public void sdkContext() {
        // AdCache reaches the application through AppContext, so it must be set before every test.
        AppContext.set(RuntimeEnvironment.getApplication());
    }

    void request(String placement) throws InterruptedException {
        // The count taken before the call lets waitFor tell this request's answer apart from
        // earlier ones.
        int before = results.size();
        AdCache.getInstance().requestAd(AdFormat.INTERSTITIAL, null, placement, results::add);
        waitFor(() -> {
            shadowOf(getMainLooper()).idle();
            return results.size() > before;
        });
    }

    @Test
    public void noFillAndErrorsAreKeptForTheirTimesFillIsNot() throws Exception {
        ProtoClient server = ProtoClient.getInstance();
        // The server first answers with no ad; serve(null, true) later makes it fail.
        server.serve(null, false);
        request("home");
        assertTrue(!((AdCache.AdResult) results.get(0)).hasFill());
        request("home");
        assertEquals(1, server.requests());  // no fill kept 7 minutes
        // One millisecond past seven minutes expires the kept no-fill, so the next request reaches
        // the server again.
        idle(7 * 60 * 1000 + 1);
        request("home");
        assertEquals(2, server.requests());

        server.serve(null, true);
        request("exit");
        // The error arrives as a null result, at index 3 after three no-fill answers.
        assertNull(results.get(3));
        idle(60 * 1000);
        request("exit");
        assertEquals(3, server.requests());  // an error kept 2 minutes
        // The first 60 s stay inside the two-minute window; these 61 s more make 121 s, which is
        // past it.
        idle(61 * 1000);
        request("exit");
        assertEquals(4, server.requests());

        server.serve(AdResponse.newBuilder().addAd("com.example.a", 1).build(), false);
        request("switch");
        request("switch");
        // Both requests went to the server: four before plus two.
        assertEquals(6, server.requests());  // a filled answer is not kept
    }

    @Test
    public void adsArePickedByWeight() throws Exception {
        ProtoClient.getInstance().serve(AdResponse.newBuilder().addAd("com.example.a", 0).addAd("com.example.b", 5).build(), false);
        request("weights");
        AdCache.AdResult result = (AdCache.AdResult) results.get(0);
        // Weight 0 for a and 5 for b leaves b the only choice that can be drawn.
        assertEquals("com.example.b", result.selectAd().getPackageName());
        // b was picked last, so a (weight 0) is the only candidate now.
        assertEquals(0, result.selectAdIndex());

        ProtoClient.getInstance().serve(AdResponse.newBuilder().addAd("com.example.c", 0).addAd("com.example.d", 0)
                .addAd("com.example.installed", 9).build(), false);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // installed has the highest weight but is on the device, so only c and d remain, both
        // weighted 0.
        request("zeros");
        // All weights zero among what is not installed: still an ad, the first.
        assertEquals("com.example.c", ((AdCache.AdResult) results.get(1)).selectAd().getPackageName());
    }
}
