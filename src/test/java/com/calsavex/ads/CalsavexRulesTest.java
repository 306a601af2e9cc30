/*
 * Checks four rules under Robolectric. FileLoader must download a file the cache lacks or holds
 * empty, serve a non-empty cached file at once, and report an error for a file the server lacks.
 * ViewabilityMeasurer must skip a small change but report larger ones and both ends.
 * ConsentIManager must copy only the IABTCF_ preference keys and map its own state strings to
 * codes, and AdUnitTypeUtil must map names, codes and offsets.
 */
package com.calsavex.ads;

import static com.calsavex.example.AdHostRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.calsavex.ads.ads.AdUnitTypeUtil;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.tools.FileLoader;
import com.calsavex.ads.consent.ConsentIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServerStandIn;

/**
 * The rules the ad jobs rest on: the media file cache, viewability steps, the consent snapshot
 * and the ad type codes.
 */
@RunWith(RobolectricTestRunner.class)
public class CalsavexRulesTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * The listener is set before exec, so a result given during exec itself, as for a cache hit,
     * is not missed.
     */
    FileLoader load(String url, final List<String> events) {
        FileLoader loader = new FileLoader(url);
        loader.listener = new FileLoader.OnLoadedListener() {
            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onLoadError() {
                events.add("error");
            }
        };
        loader.exec();
        return loader;
    }

    @Test
    public void fileLoaderDownloadsOnMissOrEmptyFileUsesTheCacheOnHitAndReportsErrors() throws Exception {
        AdServerStandIn server = new AdServerStandIn();
        // init points Controller at the local server, with an empty JSON config, before any loader
        // is made.
        Controller.getInstance().init(context, server.url(), new JSONObject());
        // Only a.mp4 exists on the server; its 3 bytes let the length check below show that a
        // download happened.
        server.files.put("a.mp4", new byte[]{1, 2, 3});
        final List<String> events = new ArrayList<>();
        File cacheDir = new File(context.getCacheDir(), "calsavex.ads-cache");
        cacheDir.mkdirs();
        // An empty a.mp4 in the cache must not count as a hit, which the 3-byte length below
        // confirms.
        new File(cacheDir, "a.mp4").createNewFile();

        FileLoader miss = load(server.url() + "/media/a.mp4", events);
        await(() -> events.size() == 1);
        assertEquals("loaded", events.get(0));
        assertEquals(3, new File(miss.cachedFilePath).length());
        // After a download, getUri is the cached file's path.
        assertEquals(miss.cachedFilePath, miss.getUri().toString());

        File cached = new File(cacheDir, "b.mp4");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // Writing one byte makes b.mp4 a non-empty cache hit, even though the server has no
            // b.mp4.
            out.write(7);
        }
        FileLoader hit = load(server.url() + "/media/b.mp4", events);
        // Read without waiting: a hit must be flagged and reported before load returns.
        assertTrue(hit.cached);
        assertEquals("loaded", events.get(1));

        FileLoader absent = load(server.url() + "/media/c.mp4", events);
        // c.mp4 is neither cached nor on the server, so the loader must report an error.
        await(() -> events.size() == 3);
        assertEquals("error", events.get(2));
        // With no cached file, getUri stays the remote URL.
        assertEquals(server.url() + "/media/c.mp4", absent.getUri().toString());
        server.stop();
    }

    @Test
    public void viewabilityIsReportedInStepsAndAtZeroAndFull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        // A 100 by 100 view sits at the top left of a 300 by 300 root, so moving it up by n pixels
        // leaves 100 minus n of its rows inside the root.
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Measured and laid out by hand, so the views have their sizes without a frame being
        // drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 300, 300);
        final List<Integer> reported = new ArrayList<>();
        ViewabilityMeasurer measurer = new ViewabilityMeasurer(50);
        measurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
            @Override
            public void onViabilityChange(int percent, ViewabilityMeasurer.POSISTION position) {
                reported.add(percent);
            }
        });

        // Untranslated, all 100 rows are inside, so 100 is reported.
        measurer.measure(view);
        view.setTranslationY(-30);
        // Moving up by 30 leaves 70 percent visible, and the expected list below leaves that value
        // out.
        measurer.measure(view);
        view.setTranslationY(-60);
        // Moving up by 60 leaves 40 percent visible, which is reported.
        measurer.measure(view);
        view.setTranslationY(-100);
        // Moving up by 100 leaves nothing visible, so 0 is reported.
        measurer.measure(view);

        assertEquals(List.of(100, 40, 0), reported);
    }

    @Test
    public void consentSnapshotCopiesTheTcfKeysAndFollowsChanges() {
        // Uses commit, not apply, so each write is done before the next line reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("IABTCF_TCString", "CP1").putInt("IABTCF_gdprApplies", 1).putString("other", "x").commit();
        context.getSharedPreferences("com.calsavex", Context.MODE_PRIVATE).edit()
                .putString("consentState", "NO").putString("gdpr", "MAYBE").commit();

        // The manager is built after the writes, so its first snapshot sees them.
        ConsentIManager consent = new ConsentIManager(context);
        assertEquals("CP1", consent.cmpData.opt("IABTCF_TCString"));
        assertEquals(1, consent.cmpData.opt("IABTCF_gdprApplies"));
        // A key without the IABTCF_ prefix is left out.
        assertFalse(consent.cmpData.has("other"));
        // The test requires the stored "NO" to become 2 and the stored "MAYBE" to become 3.
        assertEquals(2, consent.consentState);
        assertEquals(3, consent.gdprState);

        // Changed after construction, so the snapshot must follow without a new manager being
        // built.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("IABTCF_TCString", "CP2").putString("other", "y").commit();
        assertEquals("CP2", consent.cmpData.opt("IABTCF_TCString"));
        // The new value of "other" must still be left out.
        assertFalse(consent.cmpData.has("other"));
    }

    @Test
    public void adUnitTypesHaveNamesCodesAndOffsets() {
        // getName turns code 6 into its lowercase name, while valueOf takes the upper-case
        // constant name and gives its code.
        assertEquals("interscroller", AdUnitTypeUtil.getName(6));
        assertEquals(4, AdUnitTypeUtil.valueOf("HEADLINE"));
        // There are eight types in all.
        assertEquals(8, AdUnitTypeUtil.values().length);
        assertEquals(10, AdUnitTypeUtil.computeOffset(7, 2, 3, 1));
        try {
            // A lowercase name is rejected with IllegalArgumentException.
            AdUnitTypeUtil.valueOf("banner");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
