/*
 * Exercises several libraries, one per test: an image loader fetching over HTTP into an ImageView
 * and disk cache, AES decryption, an HTTP client with interceptors, a ranged video cache, view
 * animations, an event dispatcher and log store, a template widget measurer and an IPv6 parser.
 * Network tests run against LocalServer, whose handler gets the exchange and the request body and
 * replies through LocalServer.send. Several tests set static singletons (AdRuntime's manager, the
 * AppManager instances, ServerConfig.baseUrl) before calling library code that reads them.
 * Asynchronous results are awaited by polling while the main looper is idled.
 */
package libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.animation.ValueAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import ad.core.AdContextUtils;
import ad.core.sdk.runtime.AdManager;
import ad.core.sdk.runtime.AdRuntime;
import ad.core.utils.DimenUtils;
import ad.core.view.ViewTags;
import ad.core.view.animation.AnimationGroup;
import ad.core.view.animation.RubInAnimator;
import ad.core.view.model.AnimationSpec;
import ad.sdk.core.widget.render.check.SkipEligibility;
import ad.sdk.core.widget.render.context.RenderContext;
import ad.sdk.core.widget.render.view.node.WidgetElement;
import ad.sdk.core.widget.render.view.node.WidgetNode;
import ad.sdk.core.widget.render.view.node.WidgetStyle;
import app.adlog.AdLogHelper;
import app.ads.Resolver;
import app.ads.batch.LogThread;
import app.ads.event.EventMeta;
import app.ads.event.config.LogConfig;
import app.ads.event.impl.LogEvent;
import app.ads.log.ConfigData;
import app.ads.log.db.LogDbHelper;
import app.ads.net.config.ServerConfig;
import app.ads.thread.InitHandler;
import app.event.dispatch.EventDispatcher;
import app.event.dispatch.SendTask;
import app.event.dispatch.ThreadQuitTask;
import app.event.memory.MemoryBase;
import app.layout.measure.DynamicWidgetMeasurer;
import app.layout.measure.TextLayoutHelper;
import app.log.store.EventLogStore;
import app.net.util.IpAddressParser;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicBaseWidget;
import com.bytedance.sdk.openadsdk.d.p.k;
import lib.sdk.core.common.crypto.AesCrypto;
import lib.sdk.core.common.image.ConfigLifecycle;
import lib.sdk.core.common.image.Result;
import lib.sdk.core.common.image.loader.DefaultLoaderConfig;
import lib.sdk.core.common.image.loader.ImageLoader;
import lib.sdk.core.common.image.loader.ImageRequest;
import lib.sdk.core.common.image.loader.ResourceProvider;
import lib.sdk.core.common.image.loader.cache.CacheConfig;
import net.jalvovia.core.BuiltRequest;
import net.jalvovia.core.Callback;
import net.jalvovia.core.ClientConfig;
import net.jalvovia.core.MediaType;
import net.jalvovia.core.Request;
import net.jalvovia.core.RequestBody;
import net.jalvovia.core.Response;
import net.jalvovia.core.urlconn.RealInterceptorChain;
import net.jalvovia.core.urlconn.UrlConnectionClient;
import radio.serbia.R;
import sdk.ads.core.log.event.base.PluginInfo;
import video.cache.ProxyConfig;
import video.cache.listener.TaskListener;
import video.cache.task.ByteRange;
import video.cache.task.CacheTask;
import video.cache.task.MediaInfo;
import video.cache.util.HashUtil;
import video.cache.util.Logger;

/**
 * One short example per library, doing the host's part: {@code mvn -o -B test -Dtest=LibsExamplesTest}.
 */
@RunWith(RobolectricTestRunner.class)
public class LibsExamplesTest {
    /**
     * Robolectric's application, used as the context for every view, cache and database below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records one image result and waits for it while the main looper runs. */
    static final class ImageResult implements ConfigLifecycle {
        /**
         * Either callback counts the latch down, so the first outcome ends the wait. After an
         * error, result stays null; after a success, errorCode stays 0, which is why the 404 case
         * can read errorCode.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile Result result;
        volatile int errorCode;

        @Override
        public void onSuccess(Result result) {
            this.result = result;
            done.countDown();
        }

        @Override
        public void onError(int errorCode, String errorMessage, Throwable cause) {
            this.errorCode = errorCode;
            done.countDown();
        }

        /**
         * Idles the main looper every 10 ms so callbacks posted there can run. A final idle runs
         * whatever was posted after the latch dropped, and the assertion fails if no outcome came
         * within 60 seconds.
         */
        ImageResult await() throws InterruptedException {
            long end = System.currentTimeMillis() + 60_000;
            while (done.getCount() > 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("image request finished", 0, done.getCount());
            return this;
        }
    }

    /**
     * An 8x8 red PNG gives the server real image bytes the loader can decode. The quality of 100
     * has no effect, since PNG is lossless.
     */
    static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The request's builder fields are set directly: the target view, the url as tag key, and
     * memory caching on. The result is awaited before returning.
     */
    static ImageResult load(ResourceProvider provider, String url, ImageView view) throws InterruptedException {
        ImageRequest.ImageRequestBuilder builder = (ImageRequest.ImageRequestBuilder) provider.newRequest(url);
        builder.imageView = view;
        builder.tagKey = url;
        builder.useMemoryCache = true;
        ImageResult result = new ImageResult();
        builder.start(result);
        return result.await();
    }

    @Test
    public void imageLoaderLoadsIntoImageView() throws Exception {
        byte[] image = png();
        // Only /logo.png is served. Every other path gets 404 with an empty body.
        try (LocalServer server = new LocalServer((exchange, body) -> LocalServer.send(exchange,
                exchange.getRequestURI().getPath().equals("/logo.png") ? 200 : 404,
                exchange.getRequestURI().getPath().equals("/logo.png") ? image : new byte[0]))) {
            ResourceProvider provider = new ResourceProvider();
            // The loader uses the default config. isCached below is asked about the default
            // config's directory, where the loader is expected to have written the file.
            provider.diskCache = new ImageLoader(context, new DefaultLoaderConfig(new DefaultLoaderConfig.Builder()));
            ImageView view = new ImageView(context);
            String url = server.url("/logo.png");

            ImageResult loaded = load(provider, url, view);
            // The result is the loader's Response, and its data must be a decoded Bitmap rather
            // than raw bytes.
            assertTrue(((lib.sdk.core.common.image.loader.Response) loaded.result).data instanceof Bitmap);
            assertNotNull(view.getDrawable());
            assertTrue(provider.isCached(url, null, CacheConfig.defaultConfig.directory.getPath()));
            // The cached stream must return exactly the PNG bytes the server sent.
            assertArrayEquals(image, LocalServer.readAll(provider.getCachedStream(url, null)));

            // A missing file is reported as code 404 through onError.
            assertEquals(404, load(provider, server.url("/missing.png"), new ImageView(context)).errorCode);
            System.out.println("image loader: " + url + " -> ImageView, cached in " + CacheConfig.defaultConfig.directory);
        }
    }

    @Test
    public void aesCryptoDecryptsWithItsTransformation() throws Exception {
        // Sixteen ASCII characters give 16 key bytes, an AES-128 key.
        String key = "0123456789abcdef";
        // Encrypting with the transformation AesCrypto reports and then Base64-encoding with
        // DEFAULT flags, which appends a line break, produces the input decrypt is expected to
        // accept. That line break is why the printout trims it.
        Cipher cipher = Cipher.getInstance(AesCrypto.decodeTransformation());
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        String data = Base64.encodeToString(cipher.doFinal("station list".getBytes()), Base64.DEFAULT);
        assertEquals("station list", AesCrypto.decrypt(data, key));
        System.out.println("AesCrypto: " + data.trim() + " -> station list");
    }

    @Test
    public void httpClientGetAndPost() throws Exception {
        // The reply puts method, body, X-Trace and Content-Type side by side, separated by spaces,
        // so every header the client sent shows up in the body.
        try (LocalServer server = new LocalServer((exchange, body) -> {
            exchange.getResponseHeaders().add("X-Served", "local");
            String reply = exchange.getRequestMethod() + " " + new String(body, StandardCharsets.UTF_8) + " "
                    + exchange.getRequestHeaders().getFirst("X-Trace") + " " + exchange.getRequestHeaders().getFirst("Content-Type");
            LocalServer.send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
        })) {
            ClientConfig.Builder builder = new ClientConfig.Builder();
            // Adds X-Trace to every call through the built request's builder, then passes the same
            // request on.
            builder.interceptors.add(chain -> {
                Request request = ((RealInterceptorChain) chain).request;
                ((BuiltRequest) request).builder.addHeader("X-Trace", "jalvovia");
                return chain.proceed(request);
            });
            UrlConnectionClient client = new UrlConnectionClient(builder);

            Request.RequestBuilder get = new Request.RequestBuilder();
            get.setUrl(server.url("/hello"));
            get.method = "GET";
            Response response = client.newCall(new BuiltRequest(get)).execute();
            assertEquals(200, response.code());
            assertEquals("local", response.headers().get("X-Served"));
            // A GET has no body and no Content-Type, so the reply has an empty field (two spaces)
            // and the word null.
            assertEquals("GET  jalvovia null\n", response.body().readString());

            Request.RequestBuilder post = new Request.RequestBuilder();
            post.setUrl(server.url("/echo"));
            post.method = "POST";
            post.body = new RequestBody(new MediaType("text/plain"), "ping");
            CompletableFuture<String> reply = new CompletableFuture<>();
            // enqueue runs the call off the test thread. The future carries the outcome back and
            // the wait is limited to 10 seconds.
            client.newCall(new BuiltRequest(post)).enqueue(new Callback() {
                @Override
                public void onFailure(java.io.IOException e) {
                    reply.completeExceptionally(e);
                }

                @Override
                public void onResponse(Response response) {
                    reply.complete(response.body().readString());
                }
            });
            assertEquals("POST ping jalvovia text/plain\n", reply.get(10, TimeUnit.SECONDS));
            // Once the callback has run, the dispatcher's list of running calls is expected to be
            // empty.
            assertTrue(client.dispatcher.runningCalls().isEmpty());
            System.out.println("jalvovia: GET and enqueued POST against " + server.url("/"));
        }
    }

    @Test
    public void videoCacheFetchesRangesIntoTaskFile() throws Exception {
        // 1000 bytes in a repeating pattern (values 0 to 250), so a misplaced range shows up in
        // the final comparison.
        byte[] media = new byte[1000];
        for (int i = 0; i < media.length; i++) {
            media[i] = (byte) (i % 251);
        }
        try (LocalServer server = new LocalServer((exchange, body) -> {
            // Parses a Range header of the form bytes=start-end and answers 206 with that
            // inclusive slice and a Content-Range over the full 1000 bytes; 400-999 returns 600
            // bytes.
            String[] range = exchange.getRequestHeaders().getFirst("Range").replace("bytes=", "").split("-");
            int start = Integer.parseInt(range[0]);
            int end = Integer.parseInt(range[1]);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + media.length);
            LocalServer.send(exchange, 206, Arrays.copyOfRange(media, start, end + 1));
        })) {
            Logger.enabled = true;
            String url = server.url("/video.mp4");
            // The file is named by HashUtil.md5 of the url, the same value the task uses as its
            // key.
            File file = new File(context.getCacheDir(), HashUtil.md5(url));
            // The info records the url, the file path and the total length of 1000.
            MediaInfo info = new MediaInfo(url, 0, file.getPath(), media.length);
            CacheTask task = new CacheTask(HashUtil.md5(url), info, null, 0, 0);
            List<String> events = new ArrayList<>();
            TaskListener.Callback callback = new TaskListener.Callback() {
                @Override
                public void onStart(CacheTask task, int code) {
                    events.add("start " + code);
                }

                @Override
                public void onError(CacheTask task, int code, String reason) {
                    events.add("error " + code);
                }

                @Override
                public void onFinish(CacheTask task, int code) {
                    events.add("finish " + code);
                }
            };

            // Ranges 0-399 and 400-999 together cover all 1000 bytes. The assertions expect the
            // task to count as fully cached only after both.
            cacheRange(task, new ByteRange(0, 399), callback);
            assertFalse(task.isFullyCached());
            cacheRange(task, new ByteRange(400, 999), callback);
            assertTrue(task.isFullyCached());
            assertArrayEquals(media, Files.readAllBytes(file.toPath()));
            // onStart gets the range start and onFinish the HTTP status, hence 0, 206, 400, 206.
            assertEquals(Arrays.asList("start 0", "finish 206", "start 400", "finish 206"), events);
            System.out.println("video cache: " + task.getKey() + " holds " + file.length() + " bytes of " + url);
        }
    }

    /** The host's part: fetch one range of the task's source with ProxyConfig's client and write it at its offset. */
    static void cacheRange(CacheTask task, ByteRange range, TaskListener.Callback callback) throws Exception {
        // The body is read whole before writing, and remaining drops by the bytes actually
        // received. onFinish gets the status code, not a byte count.
        callback.onStart(task, range.start);
        Request.RequestBuilder builder = new Request.RequestBuilder();
        builder.setUrl(task.getUrl());
        builder.method = "GET";
        builder.addHeader("Range", "bytes=" + range.start + "-" + range.end);
        // The client comes from ProxyConfig.getCache(), and the call is synchronous.
        Response response = ProxyConfig.getCache().newCall(new BuiltRequest(builder)).execute();
        byte[] bytes = LocalServer.readAll(response.body().stream);
        try (RandomAccessFile file = new RandomAccessFile(task.getPath(), "rw")) {
            // Seeking to the range start puts each range at its own file offset, whatever order
            // the ranges arrive in.
            file.seek(range.start);
            file.write(bytes);
        }
        task.getPrimaryInfo().remaining -= bytes.length;
        Logger.info("VideoCache", "cached bytes " + range.start + "-" + range.end + " of " + task.getKey());
        callback.onFinish(task, response.code());
    }

    /** Runs one animation spec on a template widget three levels deep and returns the widget after it ends. */
    DynamicBaseWidget animate(String type, Consumer<AnimationSpec> setup, long millis) {
        // The target is 200x100, nested three levels deep. The spec duration of 0.2 is in seconds:
        // the rub-in check below reaches half height at 100 ms. The 500 ms most calls pass
        // therefore runs well past the end.
        FrameLayout root = new FrameLayout(context);
        FrameLayout middle = new FrameLayout(context);
        DynamicBaseWidget parent = new DynamicBaseWidget(context);
        DynamicBaseWidget target = new DynamicBaseWidget(context);
        root.addView(middle);
        middle.addView(parent);
        parent.addView(target, new FrameLayout.LayoutParams(200, 100));
        AnimationSpec spec = new AnimationSpec();
        spec.type = type;
        spec.duration = 0.2;
        setup.accept(spec);
        new AnimationGroup(target, Collections.singletonList(spec)).b();
        // Advancing the looper clock by millis drives the animators; 0 leaves them unadvanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return target;
    }

    @Test
    public void animationGroupRunsEachAnimator() {
        // Installs the manager in AdRuntime's static instance before any animator runs; isReady
        // must then be true.
        AdRuntime.instance.manager = new AdManager(context, 1);
        assertTrue(AdContextUtils.isReady());
        Consumer<AnimationSpec> none = spec -> { };
        // translateX is given in dp, so 10 dp converted to pixels is the expected end translation.
        float offset = DimenUtils.dpToPx(context, 10);
        DynamicBaseWidget scaled = animate("scale", spec -> {
            spec.scaleX = spec.scaleY = 1.5;
            spec.scaleTagValue = "pulse";
        }, 500);
        // Both the end scale and the scale tag value are applied to the target.
        assertEquals(1.5f, scaled.getScaleX(), 0.001f);
        assertEquals("pulse", scaled.getTag(ViewTags.scaleTag));
        assertEquals(offset, animate("translate", spec -> {
            spec.translateX = 10;
            spec.direction = "reverse";
        }, 500).getTranslationX(), 0.001f);
        assertEquals(1f, animate("ripple", spec -> spec.rippleTagValue = "r", 500).rippleValue, 0.001f);
        assertEquals(1f, animate("marquee", none, 500).marqueeValue, 0.001f);
        // waggle ends back at translation 0, swing at rotation 0, and rotate at a full 360
        // degrees.
        assertEquals(0f, animate("waggle", none, 500).getTranslationX(), 0.001f);
        assertEquals(1f, animate("shine", none, 500).shineValue, 0.001f);
        assertEquals(0f, animate("swing", spec -> spec.swingAngle = 15, 500).getRotation(), 0.001f);
        // alphaTo is a percentage: 50 ends at alpha 0.5.
        assertEquals(0.5f, animate("fade", spec -> spec.alphaTo = 50, 500).getAlpha(), 0.001f);
        assertEquals(360f, animate("rotate", none, 500).getRotation(), 0.001f);
        DynamicBaseWidget cut = animate("cutIn", none, 500);
        assertEquals(0f, cut.getTranslationX(), 0.001f);
        assertEquals(1f, cut.getAlpha(), 0.001f);
        assertEquals(1f, animate("stretch", none, 500).stretchValue, 0.001f);
        DynamicBaseWidget growing = animate("cutIn", none, 0);
        AnimationSpec rubIn = new AnimationSpec();
        rubIn.duration = 0.2;
        ((ValueAnimator) new RubInAnimator(growing, rubIn).createAnimators().get(1)).setCurrentPlayTime(100);
        assertEquals("rub-in grows the height", 50, growing.getLayoutParams().height);
        DynamicBaseWidget rubbed = animate("rubIn", none, 500);
        // Run to the end, rubIn leaves the full 100-pixel height and full alpha.
        assertEquals(100, rubbed.getLayoutParams().height);
        assertEquals(1f, rubbed.getAlpha(), 0.001f);
        System.out.println("animations: 12 animators ran on template widgets");
    }

    /**
     * The same time is used for the creation time and the metadata, and the name param equals the
     * id.
     */
    static LogEvent event(String id, int priority, byte type, long time, long order) throws Exception {
        LogEvent event = new LogEvent(id, new JSONObject().put("name", id));
        event.priority = (byte) priority;
        event.type = type;
        event.createTime = time;
        event.eventMeta = new EventMeta(time, order);
        return event;
    }

    /**
     * Polls the snapshot every 10 ms for up to 60 seconds until it holds count events, then
     * returns their local ids in snapshot order. On timeout it returns what is there, and the
     * caller's assertion fails.
     */
    static List<String> awaitIds(MemoryBase<app.ads.event.AdEvent> memory, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (memory.snapshot().size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        List<String> ids = new ArrayList<>();
        for (app.ads.event.AdEvent event : memory.snapshot()) {
            ids.add(event.getLocalId());
        }
        return ids;
    }

    @Test
    public void eventDispatcherDrainsQueueAndReportsStats() throws Exception {
        // The same object is handed to both AppManager singletons before the log thread starts.
        k settings = new k();
        settings.debug = true;
        settings.tag = "csj";
        settings.resolver = new Resolver();
        settings.pluginInfo = new PluginInfo(false);
        app.ads.AppManager.getInstance().settings = settings;
        sdk.ads.core.log.event.base.AppManager.getInstance().config = settings;
        EventDispatcher dispatcher = EventDispatcher.instance;
        // Queued before the thread starts, in the order low, high, mid. Priorities are 3, 1, 2,
        // and creation times are 100, 300, 200.
        dispatcher.queue.add(event("low", 3, (byte) 5, 100, 1));
        dispatcher.queue.add(event("high", 1, (byte) 5, 300, 3));
        dispatcher.queue.add(event("mid", 2, (byte) 5, 200, 2));
        dispatcher.startLogThread();
        LogThread thread = dispatcher.logThread;
        // The drained order high, mid, low follows ascending priority value, not queue order and
        // not creation time.
        assertEquals(Arrays.asList("high", "mid", "low"), awaitIds(thread.memoryFor((byte) 5), 3));

        // A save-success count of 4 is planted so SendTask's stats event can carry it. The counter
        // is expected back at 0 afterwards.
        EventDispatcher.stats.saveSuccessCount.set(4);
        new SendTask(dispatcher, settings, 7).run();
        // The stats event lands in the memory for type 2. Its params carry the index 7 passed to
        // SendTask and the planted count of 4.
        awaitIds(thread.memoryFor((byte) 2), 1);
        JSONObject stats = thread.memoryFor((byte) 2).snapshot().get(0).getParams();
        assertEquals(7, stats.getLong("sdk_event_index"));
        assertEquals(4, stats.getLong("save_success_count"));
        assertFalse(stats.getBoolean("is_plugin"));
        assertEquals(0, EventDispatcher.stats.saveSuccessCount.get());

        // ThreadQuitTask ends the log thread, and join waits up to 5 seconds for it.
        new ThreadQuitTask(thread).run();
        thread.join(5000);
        assertFalse(thread.isAlive());

        // getAdLogPath appends the event path, with a trailing slash, to ServerConfig.baseUrl.
        ServerConfig.baseUrl = "http://127.0.0.1:8080";
        assertEquals("http://127.0.0.1:8080/ad_log_event/", AdLogHelper.getAdLogPath());
        assertSame(settings.resolver, AdLogHelper.getResolver());
        System.out.println("event log: drained high, mid, low; stats event " + stats.length() + " keys");
    }

    @Test
    public void logStoreFlushesBufferToItsTable() throws Exception {
        // The config names the tables; the event store is expected to write to event_log.
        app.ads.AppManager.getInstance().config = new ConfigData("crash_log", "error_log", "event_log", "metric_log");
        EventLogStore store = new EventLogStore(context, new LogConfig());
        store.addRecord(event("e1", 1, (byte) 2, 5, 1));
        // The second, bare record is not kept, so the buffer holds one.
        store.addRecord(new LogEvent("", new JSONObject()));
        assertEquals(1, store.records.size());

        // Advancing the shadow clock by InitHandler's delay and idling that thread's looper fires
        // the delayed flush without waiting in real time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(InitHandler.delayMillis));
        shadowOf(InitHandler.thread.getLooper()).idle();
        assertTrue(store.records.isEmpty());
        // Exactly one row, e1 with gen_time 5, shows the buffer reached its table once.
        try (Cursor cursor = LogDbHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT id, gen_time FROM event_log", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("e1", cursor.getString(0));
            assertEquals(5, cursor.getLong(1));
            assertFalse(cursor.moveToNext());
        }
        System.out.println("log store: e1 flushed to table event_log");
    }

    /**
     * Every node gets line height 1.0, so only font size varies between them.
     */
    static WidgetNode node(String id, String type, String content, String widthMode, String heightMode, float fontSize) {
        WidgetNode node = new WidgetNode();
        node.nodeId = id;
        node.element = new WidgetElement();
        node.element.type = type;
        node.element.content = content;
        node.element.adView = new WidgetStyle();
        node.element.adView.widthMode = widthMode;
        node.element.adView.heightMode = heightMode;
        node.element.adView.fontSize = fontSize;
        node.element.adView.lineHeight = 1.0;
        return node;
    }

    /**
     * Measures with TextLayoutHelper, capped at 300 wide, so the expected widths are computed the
     * same way as the measurer's.
     */
    static float textWidth(String text, float fontSize) throws Exception {
        String style = new JSONObject().put("fontSize", (double) fontSize).put("letterSpacing", 0).put("lineHeight", 1.0)
                .put("maxWidth", 300.0).put("fontWeight", 0).toString();
        return TextLayoutHelper.measureText(text, style, false).width;
    }

    @Test
    public void dynamicWidgetMeasurerSizesTemplate() throws Exception {
        AdRuntime.instance.manager = new AdManager(context, 1);
        RenderContext render = new RenderContext();
        render.adKey = "ad1";
        // Skip is enabled and the key made eligible so the skip and countdown nodes are sized from
        // the strings they display.
        render.skipDelay = 5;
        render.skipEnabled = true;
        SkipEligibility.eligibleKeys.add("ad1");
        WidgetNode title = node("title", "text", "Radio news", "auto", "auto", 14);
        WidgetNode skip = node("skip", "skip", "x", "auto", "auto", 12);
        WidgetNode countdown = node("countdown", "skip-with-time-countdown", "x", "auto", "auto", 12);
        WidgetNode root = node("root", "vessel", "", "fixed", "auto", 0);
        root.width = 300;
        root.children = Arrays.asList(title, skip, countdown);
        // Title and skip share the first group, and countdown sits alone in the second.
        root.childGroups = Arrays.asList(Arrays.asList(title, skip), Collections.singletonList(countdown));

        DynamicWidgetMeasurer measurer = new DynamicWidgetMeasurer(14.6, 1, 4.5, null, render);
        // Root width is fixed at 300, and the available box is 300 by 600.
        DynamicWidgetMeasurer.UnitSize size = measurer.computeNodeSize(root, 300, 600);
        assertEquals(300, size.width, 0.01);
        // The expected 31.2 is 14 × 1.2 plus 12 × 1.2, one term per group, with the first group
        // counted at its 14-point title.
        assertEquals(14 * 1.2 + 12 * 1.2, size.height, 0.01);
        assertEquals(textWidth(context.getString(R.string.tt_reward_screen_skip_tx), 12), measurer.getCachedSize(skip).width, 0.01);
        // The countdown is sized from the skip string formatted with "00", not from its content x.
        assertEquals(textWidth(String.format(context.getString(R.string.tt_reward_full_skip), "00"), 12),
                measurer.getCachedSize(countdown).width, 0.01);
        assertEquals(textWidth("Radio news", 14), measurer.getCachedSize(title).width, 0.01);
        System.out.println("measurer: template " + size);
    }

    @Test
    public void ipv6LiteralsParse() throws Exception {
        String literal = "2001:db8::8:800:200c:417a";
        // Parses the whole string, from 0 to its length, and must match the platform's own parse
        // of the literal.
        InetAddress address = IpAddressParser.parseIpv6Address(0, literal.length(), literal);
        assertEquals(InetAddress.getByName(literal), address);
        String mapped = "::ffff:192.168.0.1";
        assertArrayEquals(new byte[] {(byte) 192, (byte) 168, 0, 1},
                Arrays.copyOfRange(IpAddressParser.parseIpv6Address(0, mapped.length(), mapped).getAddress(), 0, 4));
        // Three colons in a row across the whole 6-character string make the parser return null.
        assertNull(IpAddressParser.parseIpv6Address(0, 6, "1:::2:"));
        System.out.println("IPv6: " + literal + " -> " + address.getHostAddress());
    }
}
