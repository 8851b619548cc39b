package com.zendavel.mobile.oceanktv.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import nasstub.NasStub;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** CachingService, as the host starts it after a queue change, against the NAS stand-in (NAS user). */
@RunWith(RobolectricTestRunner.class)
public class CachingServiceTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own NasStub.
     */
    private final NasStub nas = new NasStub();

    @After
    public void stopNas() {
        nas.stop();
        // selectedSession is static and outlives the test, so it is cleared here to keep one
        // test's login from reaching the next.
        CommonResource.selectedSession = null;
    }

    @Test
    public void keepsTheNextThreeQueuedSongsAndRemovesOthers() throws Exception {
        nas.start(0);
        String port = String.valueOf(nas.httpPort());
        CachingService service = Robolectric.setupService(CachingService.class);
        NasSession.login(service, nas); // from the app's start: the state login leaves

        HttpURLConnection queue = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ktvstation/api/v1/player/").openConnection();
        queue.setRequestMethod("POST");
        queue.setDoOutput(true);
        try (OutputStream o = queue.getOutputStream()) { // Night Tide, Cloud Waltz (YouTube: not cached), River Song, Solo Moon, Stone Road
            o.write("{\"is_prioritized\":false,\"song_id_collection\":[4,7,2,5,3]}".getBytes());
        }
        assertEquals(201, queue.getResponseCode());
        // Registered before the service runs, so its free-space check reads these figures for the
        // cache directory.
        ShadowStatFs.registerStats(service.getCacheDir(), 1000, 1000, 1000); // free space on the device
        File cache = CommonUtils.createDirectory(service);
        new File(cache, "3.mpeg").createNewFile(); // queued, but beyond the three cached ones
        new File(cache, "6.mpeg").createNewFile(); // no longer queued

        // Called directly, so the work is finished before the assertions below run.
        service.onHandleIntent(new Intent(service, CachingService.class));

        String[] files = cache.list();
        Arrays.sort(files);
        // Queue 4,7,2,5,3 with 7 never cached gives 4,2,5 as the next three; 3 comes fourth and 6
        // is not queued, so both go.
        assertEquals("[2.mpeg, 4.mpeg, 5.mpeg]", Arrays.toString(files));
        assertEquals(new File(cache, "4.mpeg").length(), new File(cache, "5.mpeg").length());
    }
}
