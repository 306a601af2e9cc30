/*
 * Runs reward-report and runnable tasks against a local HTTP server that records every request
 * body and answers with a small JSON body and a status the test can set. Each test builds a task
 * on sdk and runs it. Where a network answer is expected, the test waits on the report's latch
 * before checking the recorded bodies and callbacks. The server binds a free port for each test
 * and is stopped after each.
 */
package com.applovin.impl.sdk.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.applovin.impl.sdk.o;
import com.applovin.impl.sdk.s;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppLovinTasksTest {
    /**
     * Holds request bodies in arrival order; it is copy-on-write because the server thread writes
     * it while the test thread reads it.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * volatile, so a status set on the test thread is seen by the server's handler thread; it
     * stays 200 unless a test changes it.
     */
    private volatile int status = 200;
    private HttpServer server;
    private o sdk;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the OS for any free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the encoded answer, so the body matches the header.
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // The "/" context matches every path, so the handler records the request wherever the task
        // posts it.
        sdk = new o(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, so the next test's server starts clean.
        server.stop(0);
    }

    /**
     * b() returns the given reward; the answer and error callbacks store their argument and
     * release the latch, and c() only sets a flag.
     */
    static class RewardReport extends z {
        final com.applovin.impl.sdk.b.c reward;
        /**
         * Released by either the answer path or the error path, so await returns as soon as one of
         * them has run.
         */
        final CountDownLatch done = new CountDownLatch(1);
        JSONObject response;
        Integer errorCode;
        boolean noReward;

        RewardReport(o sdk, com.applovin.impl.sdk.b.c reward) {
            super("TaskReportReward", sdk);
            this.reward = reward;
        }

        @Override
        public com.applovin.impl.sdk.b.c b() {
            return reward;
        }

        @Override
        public void b(JSONObject json) {
            response = json;
            done.countDown();
        }

        @Override
        public void a(int code) {
            errorCode = code;
            done.countDown();
        }

        @Override
        public void c() {
            noReward = true;
        }
    }

    @Test
    public void rewardReportPostsResultAndParams() throws Exception {
        RewardReport task = new RewardReport(sdk, new com.applovin.impl.sdk.b.c("accepted", Collections.singletonMap("amount", "5")));
        task.run();
        // Waits up to 60 seconds; a false from await fails the test instead of hanging it.
        assertTrue(task.done.await(60, TimeUnit.SECONDS));

        assertTrue(task.response.getBoolean("ok"));
        // The first recorded body must be JSON holding the result, the params map and the app's
        // package name.
        JSONObject body = new JSONObject(received.get(0));
        assertEquals("accepted", body.getString("result"));
        assertEquals("5", body.getJSONObject("params").getString("amount"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), body.getString("package_name"));
    }

    @Test
    public void failedReportIsRetriedThenReportsErrorCode() throws Exception {
        // From here on, every answer is a 500.
        status = 500;
        RewardReport task = new RewardReport(sdk, new com.applovin.impl.sdk.b.c("rejected", null));
        task.run();
        assertTrue(task.done.await(60, TimeUnit.SECONDS));

        assertEquals(Integer.valueOf(500), task.errorCode);
        // The test requires exactly two requests from one run: the first and a single retry.
        assertEquals(2, received.size());
        // With a null params map, the body must have no params key.
        assertTrue(!new JSONObject(received.get(0)).has("params"));
    }

    @Test
    public void missingRewardSendsNothing() {
        RewardReport task = new RewardReport(sdk, null);
        // No await follows, because with no reward the test expects run to finish without any
        // request and so nothing releases the latch.
        task.run();

        assertTrue(task.noReward);
        assertNull(task.response);
        assertTrue(received.isEmpty());
    }

    @Test
    public void runnableTaskRunsAndReportsExceptions() {
        AtomicInteger runs = new AtomicInteger();
        RunnableTask task = new RunnableTask(sdk, "load", runs::incrementAndGet);
        task.run();
        // The exception is reported after the run, and the test then requires exactly one run and
        // a TASK_EXCEPTION event.
        task.reportException(new IllegalStateException("boom"));

        assertEquals(1, runs.get());
        s.Event event = sdk.ag().events.get(0);
        assertEquals(s.a_2.TASK_EXCEPTION, event.type);
        // The source joins TaskRunnable with the task name "load" given above.
        assertEquals("TaskRunnable:load", event.details.get("source"));
        // This field holds the exception's toString: the class name, a colon, then the message.
        assertEquals("java.lang.IllegalStateException: boom", event.details.get("top_main_method"));
        assertEquals("", event.details.get("details"));
    }
}
