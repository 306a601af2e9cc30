/*
 * Builds a page with a headline slot above a twelve-row list whose row at position 2 is the
 * interscroller slot. It then starts the ad Controller with the intent's server URL and a config
 * for two placements, and requests one ad for each. When a request loads, its callback wraps the
 * placement in a container, binds it into the matching slot and keeps the container in a public
 * field that tests read. Both slots are created before the adapter and the callbacks that use
 * them. Init and both loads share one try block, so a failing init skips both requests.
 */
package com.calsavex.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.Controller;
import com.calsavex.ads.HeadlinePlacement;
import com.calsavex.ads.InterscrollerPlacement;
import com.calsavex.ads.Placement;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.containers.HeadlineAdContainer;
import com.calsavex.ads.containers.InterscrollerContainer;

import org.json.JSONObject;

/**
 * Example host app: a headline ad above a feed whose third item holds an interscroller ad. The ad server's URL comes in the intent extra "adServer".
 */
public class AdHostActivity extends Activity {
    /**
     * Placement ids: they are the keys of the JSON config passed to init, and the tests also use
     * them as keys for the server's answers and the loaded units.
     */
    public static final String HEADLINE = "headline1";
    public static final String INTERSCROLLER = "interscroller1";

    /**
     * Public so the tests can reach the list, the slots and the containers directly.
     */
    public RecyclerView feed;
    public RelativeLayout headlineSlot;
    public RelativeLayout interscrollerSlot;
    /**
     * Each container stays null until onLoaded runs for its placement, so an error or no-fill
     * leaves it null.
     */
    public HeadlineAdContainer headlineContainer;
    public InterscrollerContainer interscrollerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headlineSlot = new RelativeLayout(this);
        interscrollerSlot = new RelativeLayout(this);
        feed = new RecyclerView(this);
        feed.setLayoutManager(new LinearLayoutManager(this));
        feed.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Each position gets its own view type, so the second parameter of
                // onCreateViewHolder carries the position. The single interscrollerSlot view is
                // built only for row 2 and is never recycled into another row.
                return position;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                // Row 2 reuses the one interscrollerSlot layout, and every other row gets a new
                // TextView. With eleven text rows of at least 200 px, the list is at least 2200 px
                // tall besides the ad.
                View item = position == 2 ? interscrollerSlot : new TextView(AdHostActivity.this);
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (item instanceof TextView) {
                    ((TextView) item).setText("Station " + position);
                    item.setMinimumHeight(200);
                }
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Twelve rows: positions 0, 1 and 3 to 11 are text, and position 2 is the ad slot.
                return 12;
            }
        });
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        // headlineSlot sits in an extra RelativeLayout that takes the full width at wrap-content
        // height.
        RelativeLayout top = new RelativeLayout(this);
        top.addView(headlineSlot);
        page.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the list all the height the headline leaves, and the
        // interscroller tests size the ad from this height.
        page.addView(feed, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);
        try {
            // The server URL is null if the intent lacks the extra. The headline entry also
            // carries the title and button text that its cover shows.
            Controller.getInstance().init(this, getIntent().getStringExtra("adServer"), new JSONObject(
                    "{\"" + HEADLINE + "\": {\"type\": \"HEADLINE\", \"headline\": \"Today on air\", \"buttonText\": \"Listen\"},"
                            + "\"" + INTERSCROLLER + "\": {\"type\": \"INTERSCROLLER\"}}"));
            load(HEADLINE);
            load(INTERSCROLLER);
        } catch (Exception e) {
            Log.e("AdHostActivity", "ads not started: " + e);
        }
    }

    void load(final String placementId) throws Exception {
        final Placement placement = Controller.getInstance().getPlacement(placementId);
        // The listener picks the container by the placement's class, not by placementId.
        placement.newAdRequest().requestAd(new AdUnit.OnPreloadListener() {
            @Override
            public void onLoaded() {
                if (placement instanceof HeadlinePlacement) {
                    headlineContainer = new HeadlineAdContainer(AdHostActivity.this, (HeadlinePlacement) placement, placementId);
                    headlineContainer.bindTo(headlineSlot);
                } else {
                    interscrollerContainer = new InterscrollerContainer(AdHostActivity.this, (InterscrollerPlacement) placement, placementId);
                    interscrollerContainer.bindTo(interscrollerSlot);
                }
            }

            @Override
            public void onError() {
                // An error or no-fill only logs, so the slot stays empty and the container field
                // stays null.
                Log.w("AdHostActivity", "ad failed to load for " + placementId);
            }

            @Override
            public void onNoFill() {
                Log.i("AdHostActivity", "no ad for " + placementId);
            }
        });
    }
}
