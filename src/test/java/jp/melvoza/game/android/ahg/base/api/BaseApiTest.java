/*
 * Runs a local HTTP server that answers every path with 404 and no body, then checks that
 * BaseApi.getHttpGETResponseSync hands its callback the status 404 and an empty string rather than
 * null.
 */
package jp.melvoza.game.android.ahg.base.api;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseApiTest {

    @Test
    public void syncGetReportsAnErrorStatusThatHasNoBody() throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        final Object[] result = {null, null};
        try {
            BaseApi.getHttpGETResponseSync(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/missing", null, null,
                    (status, body) -> {
                        result[0] = status;
                        result[1] = body;
                    });
        } finally {
            // Stopped in finally so the port is freed even if the request throws.
            server.stop(0);
        }
        assertEquals(404, result[0]);
        assertEquals("", result[1]);
    }
}
