/*
 * Logs in through ResultController.Authentication against a NasStub that is started before each
 * test and stopped after it. The tests check the AuthLoginResultInfo parsed for a right password
 * and for a wrong one.
 */
package com.zendavel.common.qtshttpapi.musicstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import nasstub.NasStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login through ResultController.Authentication against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ResultControllerLoginTest {
    private NasStub nas;

    @Before
    public void startNas() throws Exception {
        nas = new NasStub();
        // Port 0 lets the stub pick a free port. login reads the chosen port back through httpPort
        // and passes it both to the Server entry and to Authentication.
        nas.start(0);
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    private AuthLoginResultInfo login(String password, CommandResultController crc) {
        String port = String.valueOf(nas.httpPort());
        Server server = new Server("nas", "127.0.0.1", "", "admin", password, "0", "1", port);
        QTSHttpMusicAPIResult result = new ResultController(RuntimeEnvironment.getApplication())
                .Authentication("127.0.0.1", port, server, 5000, crc);
        // The result data is cast without a check, so a result of another type would fail here
        // with ClassCastException.
        return (AuthLoginResultInfo) result.getResultData();
    }

    @Test
    public void rightPasswordGivesSessionAdminAndFirmware() {
        CommandResultController crc = new CommandResultController();
        AuthLoginResultInfo info = login("admin123", crc);
        assertEquals(81, crc.getErrorCode());
        assertEquals("1", info.getStatus());
        assertTrue(info.getSid().length() > 0);
        assertEquals("1", info.getIsAdmin());
        assertEquals("4.3.6", info.getBuiltinFirmwareVersion());
    }

    @Test
    public void wrongPasswordGivesFailureStatus() {
        AuthLoginResultInfo info = login("wrong", new CommandResultController());
        // A rejected login still returns a result object, with status "0" and an empty session id
        // rather than null.
        assertEquals("0", info.getStatus());
        assertEquals("", info.getSid());
    }
}
