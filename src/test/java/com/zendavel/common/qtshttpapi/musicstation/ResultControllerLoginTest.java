package com.zendavel.common.qtshttpapi.musicstation;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login through ResultController.Authentication against a small in-test NAS reply (to be pointed at the NAS stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ResultControllerLoginTest {
    private HttpServer nas;

    @Before
    public void startNas() throws Exception {
        nas = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        nas.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String body;
            if (exchange.getRequestURI().getPath().endsWith("as_login_api.php")) {
                body = "<QDocRoot><auth>1</auth><version>4.3.0</version></QDocRoot>";
            } else if (query.contains("pwd=" + Base64.getEncoder().encodeToString("secret".getBytes()))) {
                body = "<QDocRoot><authPassed><![CDATA[1]]></authPassed><authSid>sid42</authSid><is_admin>1</is_admin>"
                        + "<version>4.3.0</version><username>admin</username></QDocRoot>";
            } else {
                body = "<QDocRoot><authPassed>0</authPassed><errorValue>-1</errorValue></QDocRoot>";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        nas.start();
    }

    @After
    public void stopNas() {
        nas.stop(0);
    }

    private AuthLoginResultInfo login(String password, CommandResultController crc) {
        String port = String.valueOf(nas.getAddress().getPort());
        Server server = new Server("nas", "127.0.0.1", "", "admin", password, "0", "1", port);
        QTSHttpMusicAPIResult result = new ResultController(RuntimeEnvironment.getApplication())
                .Authentication("127.0.0.1", port, server, 5000, crc);
        return (AuthLoginResultInfo) result.getResultData();
    }

    @Test
    public void rightPasswordGivesSessionAdminAndFirmware() {
        CommandResultController crc = new CommandResultController();
        AuthLoginResultInfo info = login("secret", crc);
        assertEquals(81, crc.getErrorCode());
        assertEquals("1", info.getStatus());
        assertEquals("sid42", info.getSid());
        assertEquals("1", info.getIsAdmin());
        assertEquals("4.3.0", info.getBuiltinFirmwareVersion());
    }

    @Test
    public void wrongPasswordGivesFailureStatus() {
        AuthLoginResultInfo info = login("wrong", new CommandResultController());
        assertEquals("0", info.getStatus());
        assertEquals("", info.getSid());
    }
}
