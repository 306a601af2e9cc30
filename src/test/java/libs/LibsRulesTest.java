/*
 * Checks rules of several bundled libraries: memory and disk caching in the image loader, per-view
 * transforms and cache keys, the order in which the HTTP client runs interceptors, its read
 * timeout, an IPv6 literal parser, the ordering of the event dispatcher's queue and the filtering
 * in the crash log store. Network tests serve fixed answers from a LocalServer opened in
 * try-with-resources, so it closes even when an assertion fails. Image loads and events are built
 * through helpers in LibsExamplesTest.
 */
package libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.event.AdEvent;
import app.ads.event.config.LogConfig;
import app.ads.event.impl.LogEvent;
import app.ads.log.ConfigData;
import app.event.dispatch.EventDispatcher;
import app.log.store.CrashLogStore;
import app.net.util.IpAddressParser;
import lib.sdk.core.common.image.loader.DefaultLoaderConfig;
import lib.sdk.core.common.image.loader.ImageLoader;
import lib.sdk.core.common.image.loader.ImageRequest;
import lib.sdk.core.common.image.loader.ResourceProvider;
import lib.sdk.core.common.image.loader.Response;
import net.jalvovia.core.BuiltRequest;
import net.jalvovia.core.ClientConfig;
import net.jalvovia.core.Interceptor;
import net.jalvovia.core.Request;
import net.jalvovia.core.urlconn.RealInterceptorChain;
import net.jalvovia.core.urlconn.UrlConnectionClient;

@RunWith(RobolectricTestRunner.class)
public class LibsRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void imageIsServedFromMemoryThenDiskAfterFirstLoad() throws Exception {
        byte[] image = LibsExamplesTest.png();
        // Counts the requests that reach the server, so cache hits can be told apart from
        // downloads.
        AtomicInteger hits = new AtomicInteger();
        try (LocalServer server = new LocalServer((exchange, body) -> {
            hits.incrementAndGet();
            LocalServer.send(exchange, 200, image);
        })) {
            String url = server.url("/cover.png");
            ResourceProvider provider = new ResourceProvider();
            provider.diskCache = new ImageLoader(context, new DefaultLoaderConfig(new DefaultLoaderConfig.Builder()));
            // The first load goes to the network, and the second is expected to be answered from a
            // cache.
            assertEquals(false, ((Response) LibsExamplesTest.load(provider, url, new ImageView(context)).result).cached);
            assertEquals(true, ((Response) LibsExamplesTest.load(provider, url, new ImageView(context)).result).cached);
            // A new loader has empty memory caches but finds the file in the same disk cache.
            provider.diskCache = new ImageLoader(context, new DefaultLoaderConfig(new DefaultLoaderConfig.Builder()));
            assertEquals(true, ((Response) LibsExamplesTest.load(provider, url, new ImageView(context)).result).cached);
            // One server hit across three loads proves both cache layers were used.
            assertEquals(1, hits.get());
        }
    }

    @Test
    public void viewsShowTheirOwnImageTransformedWithOrWithoutATagKey() throws Exception {
        byte[] image = LibsExamplesTest.png();
        try (LocalServer server = new LocalServer((exchange, body) -> LocalServer.send(exchange, 200, image))) {
            ResourceProvider provider = new ResourceProvider();
            provider.diskCache = new ImageLoader(context, new DefaultLoaderConfig(new DefaultLoaderConfig.Builder()));
            // The transformer returns this exact 2x2 bitmap, so assertSame shows the view got the
            // transformed image and not the downloaded one.
            Bitmap transformed = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            ImageView tagged = new ImageView(context);
            ImageRequest.ImageRequestBuilder builder = (ImageRequest.ImageRequestBuilder) provider.newRequest(server.url("/logo.png"));
            builder.imageView = tagged;
            builder.tagKey = "logo";
            builder.transformer = bitmap -> transformed;
            LibsExamplesTest.ImageResult result = new LibsExamplesTest.ImageResult();
            builder.start(result);
            // Blocks until the request completes, so the view's drawable is already set when it is
            // checked.
            result.await();
            assertSame(transformed, ((BitmapDrawable) tagged.getDrawable()).getBitmap());

            // Two different paths loaded with the memory cache on, and without a tag key, must not
            // share a cache entry.
            for (String path : new String[]{"/a.png", "/b.png"}) {
                ImageView untagged = new ImageView(context);
                builder = (ImageRequest.ImageRequestBuilder) provider.newRequest(server.url(path));
                builder.imageView = untagged;
                builder.useMemoryCache = true;
                result = new LibsExamplesTest.ImageResult();
                builder.start(result);
                // Each is downloaded, not taken from the memory cache under another image's key.
                assertFalse(((Response) result.await().result).cached);
                assertNotNull(untagged.getDrawable());
            }
        }
    }

    /**
     * Builds a GET request for the URL; the client's newCall takes a BuiltRequest, hence the cast
     * at the call sites.
     */
    static Request get(String url) {
        Request.RequestBuilder builder = new Request.RequestBuilder();
        builder.setUrl(url);
        builder.method = "GET";
        return new BuiltRequest(builder);
    }

    static Interceptor named(List<String> log, String name) {
        // Logs on the way in, passes the request on down the chain, and logs the status on the way
        // back. The cast is needed to reach the request field.
        return chain -> {
            log.add(name + " in");
            net.jalvovia.core.Response response = chain.proceed(((RealInterceptorChain) chain).request);
            log.add(name + " out " + response.code());
            return response;
        };
    }

    @Test
    public void interceptorsRunInListOrderAroundTheRequest() throws Exception {
        try (LocalServer server = new LocalServer((exchange, body) -> LocalServer.send(exchange, 204, new byte[0]))) {
            List<String> log = new ArrayList<>();
            ClientConfig.Builder builder = new ClientConfig.Builder();
            builder.interceptors.add(named(log, "a"));
            builder.interceptors.add(named(log, "b"));
            new UrlConnectionClient(builder).newCall((BuiltRequest) get(server.url("/"))).execute();
            // a wraps b: each interceptor's "out" comes after every one inside it, giving nesting
            // order rather than list order on the way back.
            assertEquals(Arrays.asList("a in", "b in", "b out 204", "a out 204"), log);
        }
    }

    @Test
    public void readTimeoutUsesItsOwnUnit() throws Exception {
        try (LocalServer server = new LocalServer((exchange, body) -> {
            // The server stalls for 3000 ms, ten times the 300 ms read timeout.
            Thread.sleep(3000);
            LocalServer.send(exchange, 200, new byte[0]);
        })) {
            ClientConfig.Builder builder = new ClientConfig.Builder();
            // With the connect unit left null, the read timeout can only be 300 ms if it uses its
            // own unit.
            builder.connectTimeoutUnit = null;
            builder.readTimeout = 300;
            builder.readTimeoutUnit = TimeUnit.MILLISECONDS;
            UrlConnectionClient client = new UrlConnectionClient(builder);
            long start = System.nanoTime();
            assertThrows(IOException.class, () -> client.newCall((BuiltRequest) get(server.url("/slow"))).execute());
            // Failing in under 2500 ms shows the read timeout fired long before the server
            // answered.
            assertTrue(System.nanoTime() - start < TimeUnit.MILLISECONDS.toNanos(2500));
            // A call that fails is expected to leave the dispatcher's list of running calls.
            assertEquals(0, client.dispatcher.runningCalls().size());
        }
    }

    static InetAddress parse(String literal) {
        // Parses the whole string, from index 0 to its length; null stands for an invalid literal.
        return IpAddressParser.parseIpv6Address(0, literal.length(), literal);
    }

    @Test
    public void ipv6CompressionAndEmbeddedIpv4() throws Exception {
        assertEquals(InetAddress.getByName("::1"), parse("::1"));
        assertEquals(InetAddress.getByName("::"), parse("::"));
        assertEquals(InetAddress.getByName("fe80::"), parse("fe80::"));
        assertArrayEquals(InetAddress.getByName("64:ff9b::c000:221").getAddress(), parse("64:ff9b::192.0.2.33").getAddress());
        // These are rejected: two "::", nine groups, an octet of 256 and a group of five hex
        // digits.
        assertNull(parse("1::2::3"));
        assertNull(parse("1:2:3:4:5:6:7:8:9"));
        assertNull(parse("::ffff:192.168.0.256"));
        assertNull(parse("12345::"));
    }

    static LogEvent event(String id, int priority, long time, long order) throws Exception {
        return LibsExamplesTest.event(id, priority, (byte) 5, time, order);
    }

    @Test
    public void queueOrdersByPriorityThenTimeThenOrder() throws Exception {
        PriorityBlockingQueue<AdEvent> queue = new EventDispatcher().queue;
        // Lower priority values come out first, then earlier times, then lower order values. So
        // "first" (200, order 1) beats "second" (200, order 2), both beat "late" (300), and
        // priority 4 comes last despite having the earliest time.
        queue.add(event("late", 1, 300, 1));
        queue.add(event("second", 1, 200, 2));
        queue.add(event("first", 1, 200, 1));
        queue.add(event("background", 4, 100, 1));
        List<String> ids = new ArrayList<>();
        for (AdEvent event; (event = queue.poll()) != null; ) {
            ids.add(event.getLocalId());
        }
        assertEquals(Arrays.asList("first", "second", "late", "background"), ids);
    }

    @Test
    public void logBufferKeepsOnlyEventsWithIdAndParams() throws Exception {
        // The AppManager singleton gets a config before the store is built.
        app.ads.AppManager.getInstance().config = new ConfigData("crash_log", null, null, null);
        CrashLogStore store = new CrashLogStore(context, new LogConfig());
        store.addRecord(event("c1", 1, 1, 1));
        store.addRecord(event("c2", 1, 2, 2));
        // Events with null params or a null id are expected to be dropped, so only c1 and c2 are
        // stored.
        store.addRecord(new LogEvent("c3", (JSONObject) null));
        store.addRecord(new LogEvent(null, new JSONObject()));
        // Removing by id leaves c2 as the single record.
        store.removeRecords(new ArrayList<>(Arrays.asList("c1")));
        assertEquals(1, store.records.size());
        assertEquals("c2", ((AdEvent) store.records.get(0)).getLocalId());
        // Adding records is expected to set the store's scheduled flag.
        assertTrue(store.scheduled);
    }
}
