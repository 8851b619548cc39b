/*
 * Runs ApiCallAsyncTask against a local JDK HttpServer that answers each path /N with status N,
 * body {"code":N} and an X-Result-Count header of 2, and records which delegate callback ran. The
 * helper call waits up to 5 s, idling the main looper so the task's result is delivered, and
 * returns the callbacks seen.
 */
package network.mobile.qnap.com.networklibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** A request through ApiCallAsyncTask and APIClient; ErrorCodeHandler decides which callback runs. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallAsyncTaskTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; call reads it back with getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path sets the status: for "/409", substring(1) gives "409" and the server
            // answers 409.
            int code = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            byte[] body = ("{\"code\":" + code + "}").getBytes();
            exchange.getResponseHeaders().add("X-Result-Count", "2");
            // The body length is passed, so the response is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private List<String> call(int code) throws Exception {
        final List<String> calls = new ArrayList<>();
        // Only the request URL is set; everything else keeps the model's default values.
        BaseAbstractApiModel model = new BaseAbstractApiModel();
        model.setRequestUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + code);
        Context context = RuntimeEnvironment.getApplication();
        new ApiCallAsyncTask(context, model, new ApiCallAsyncTask.ApiCallAsyncTaskDelegate() {
            @Override
            public void apiCallResult(ApiResponseModel response) {
                calls.add("result " + response.getStatusCode() + " " + response.getResponseData().trim()
                        + " " + response.getResponseHeaderMap().get("X-result-count"));
            }

            @Override
            public void onApiCancelled() {
                calls.add("cancelled");
            }
        }).executeTask();
        // At most 500 rounds of 10 ms, about 5 s, ending at the first callback; the 404 case has
        // no callback and so waits the full time before returning an empty list.
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return calls;
    }

    @Test
    public void statusDecidesTheCallback() throws Exception {
        // body and response headers come back (the JDK server sends the name as "X-result-count")
        assertEquals("[result 200 {\"code\":200} 2]", call(200).toString());
        // 409 (a name that exists) reaches the caller, which has its own branch for it
        assertEquals("[result 409 {\"code\":409} 2]", call(409).toString());
        // A 503 leads to onApiCancelled instead of apiCallResult.
        assertEquals("[cancelled]", call(503).toString());
        // 404 only logs and alerts: no callback at all
        assertEquals("[]", call(404).toString());
    }
}
