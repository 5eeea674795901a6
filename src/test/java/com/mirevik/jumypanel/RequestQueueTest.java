package com.mirevik.jumypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The request classes every screen rests on: headers, answers, failures and the retry policy. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private final AtomicReference<String> answer = new AtomicReference<>();
    private final AtomicReference<RequestError> failure = new AtomicReference<>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/slow")) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException ignored) {
                }
            }
            byte[] body = ("token=" + exchange.getRequestHeaders().getFirst("X-Token")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void send(String path, RetryPolicy policy, Map<String, String> headers) throws InterruptedException {
        StringRequest request = new StringRequest(0, "http://127.0.0.1:" + server.getAddress().getPort() + path,
                answer::set, failure::set) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        request.setRetryPolicy(policy);
        Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(request);
        for (int i = 0; i < 300 && answer.get() == null && failure.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void answerReachesListenerWithHeadersSent() throws Exception {
        send("/ok", new DefaultRetryPolicy(2000, 0, 1f), Collections.singletonMap("X-Token", "abc"));
        assertEquals("token=abc", answer.get());
        assertNull(failure.get());
    }

    @Test
    public void answerOutside2xxGoesToErrorListenerWithoutRetry() throws Exception {
        send("/missing", new RetryPolicy(2000, 2, 1f), Collections.emptyMap());
        assertNull(answer.get());
        assertTrue(failure.get().getMessage().contains("404"));
        assertEquals(1, hits.get());
    }

    @Test
    public void timeoutIsRetriedAsThePolicySaysThenFails() throws Exception {
        send("/slow", new RetryPolicy(100, 1, 0.5f), Collections.emptyMap());
        assertNull(answer.get());
        assertTrue(failure.get() != null);
        assertEquals(2, hits.get());
    }
}
