/*
 * Runs the LAN server search against a NasStub on loopback, steering the search to the stub's UDP
 * port through the udpsearch.port system property, which is cleared after the test. The found
 * server must show as one row, and tapping that row must start EditServerActivity with the
 * add-from-search action and the host filled in. The property is then pointed at a bound socket
 * that never answers, and a refresh must end with the not-found layout shown and the list gone.
 */
package com.zendavel.mobile.oceanktv.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.mobile.oceanktv.R;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

import nasstub.NasStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The LAN search against the NAS stand-in's finder on 127.0.0.1, then with nothing answering. */
@RunWith(RobolectricTestRunner.class)
public class ServerSearchActivityTest {
    private final NasStub nas = new NasStub();

    @After
    public void stop() {
        nas.stop();
        // The property would otherwise carry over to later tests in the same JVM.
        System.clearProperty("udpsearch.port");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStandInAndTapOpensTheFormThenNotFoundAfterTimeout() throws Exception {
        nas.start(0);
        // Set before the activity is built, so its first search already uses the stub's port.
        System.setProperty("udpsearch.port", String.valueOf(nas.udpPort()));
        ServerSearchActivity search = Robolectric.buildActivity(ServerSearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.listView_mainmenu_commonlist);
        ServerLoginTest.waitFor("the stand-in's NAS", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // One row carries the server name, host IP and user name, joined here with spaces.
        assertEquals("StandinNAS 127.0.0.1 KTV Stand-in", text(row, R.id.IDTV_SERVER_NAME) + " "
                + text(row, R.id.IDTV_HOST_IP) + " " + text(row, R.id.IDTV_USER_NAME));

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent add = shadowOf(search).getNextStartedActivity();
        assertEquals(EditServerActivity.ACTION_ADDSERVERFROMSERVERSEARCH, add.getAction());
        // The form is built from the very intent the tap started, so it sees the same action and
        // extras.
        EditServerActivity form = Robolectric.buildActivity(EditServerActivity.class, add).setup().get();
        assertEquals("127.0.0.1", ((EditText) form.findViewById(R.id.server_host_edit)).getText().toString());

        // The socket is bound but never read, so the search gets no reply and only its timeout can
        // end it; try-with-resources closes it afterwards.
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("udpsearch.port", String.valueOf(silent.getLocalPort()));
            search.findViewById(R.id.ibtn_refresh).performClick();
            View notFound = search.findViewById(R.id.linearLayout_ServerNotFound);
            // Up to 100 rounds, each advancing 1 s of looper time after a 20 ms real sleep for the
            // search's own thread.
            for (int i = 0; i < 100 && notFound.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertEquals(View.VISIBLE, notFound.getVisibility());
            assertEquals(View.GONE, list.getVisibility());
        }
    }
}
