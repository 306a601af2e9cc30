/*
 * Hands out playable stream URLs one at a time from a list of stream wrappers, parsing playlists
 * on the way. prepare() must run first: it copies the wrappers into a queue and clears all
 * progress. Each loadNextStream() call first serves a direct stream left over on the stack, then
 * resumes parsing the current wrapper's pending URLs, and only then opens the next wrapper,
 * flattens its URLs and parses them through the PlaylistParser. Every field touched by these calls
 * is guarded by stateLock, so the position is kept across calls until the queue is empty.
 */
package com.garlano.ituner.media.service2.dependencies.streams;

import com.garlano.ituner.media.service2.dependencies.streams.parser.ParseResult;
import com.garlano.ituner.media.service2.dependencies.streams.parser.PlaylistParser;
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper;
import com.garlano.mytuner.dataprovider.db.objects.URLWrapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

public class MyTunerStreamSelector implements StreamSelector {

    /**
     * Guards every mutable field below; prepare, loadNextStream and getCurrentWrapper each take
     * it.
     */
    private final Object stateLock = new Object();

    private StreamWrapper currentWrapper;
    private PlaylistParser parser;
    /**
     * Wrappers not yet opened; null until prepare(), which loadNextStream checks before anything
     * else.
     */
    private Queue<StreamWrapper> wrappers;
    private boolean sentFirstElement;
    /**
     * URLs of the current wrapper still to be parsed, first in first out; playlist entries found
     * while parsing are appended to the end.
     */
    private Queue<String> nonParsedStreams;
    /**
     * Direct streams returned by the parser, handed out last in first out across later calls.
     */
    private Stack<String> parsedStreams;

    // PUBLIC
    public MyTunerStreamSelector(PlaylistParser parser) {
        this.parser = parser;
    }

    @Override
    public synchronized void prepare(List<StreamWrapper> wrappers) {
        synchronized (stateLock) {
            this.wrappers = new LinkedList<>(wrappers);
            this.sentFirstElement = false;
            this.currentWrapper = null;
            this.nonParsedStreams = null;
            this.parsedStreams = null;
        }
    }

    @Override
    public LoadResult loadNextStream(OnSelectorEvent listener) {
        synchronized (stateLock) {
            if (this.wrappers == null) {
                throw new RuntimeException("Stream selector was not initialized - call prepare() before loadNextStream()");
            }

            // onBeginSelector fires once per prepare(), on the first load.
            if (!sentFirstElement) {
                sentFirstElement = true;
                listener.onBeginSelector();
            }

            // Leftovers from an earlier parse are served before any new parsing; result code 0
            // means a stream was found.
            if (parsedStreams != null && !parsedStreams.empty())
                return new LoadResult(0, parsedStreams.pop(), currentWrapper);

            // Null only until the first wrapper has been opened since prepare(); otherwise this
            // resumes the current wrapper where the last call stopped.
            if (nonParsedStreams != null) {
                LoadResult result = processNonParsedStreams(listener);

                if (result != null)
                    return result;
            }

            // Each wrapper is drained fully before the next one is polled; a wrapper whose URLs
            // yield no stream falls through to the next iteration.
            while (!this.wrappers.isEmpty()) {
                StreamWrapper nextWrapper = this.wrappers.poll();
                this.currentWrapper = nextWrapper;

                if (listener != null)
                    listener.onBeginReadingWrapper(nextWrapper);

                // Collecting the URLs empties the wrapper's unresolved entries, so each wrapper is
                // read only once.
                nonParsedStreams = new LinkedList<>(getAllUrlsFromWrapper(currentWrapper));
                parsedStreams = new Stack<>();

                LoadResult result = processNonParsedStreams(listener);

                if (result != null)
                    return result;
            }

            // no more streams
            return new LoadResult(1, null, null);
        }
    }

    @Override
    public StreamWrapper getCurrentWrapper() {
        synchronized (stateLock) {
            return currentWrapper;
        }
    }

    // PRIVATE
    private static List<String> getAllUrlsFromWrapper(StreamWrapper wrapper) {
        // Pops unresolved entries until the wrapper reports none left, keeping only non-null
        // single URLs in their popped order.
        List<String> urls = new ArrayList<>();
        while (wrapper.hasUnresolved()) {
            URLWrapper urlWrapper = wrapper.popNextUnresolvedOrNull();
            String url = urlWrapper != null ? urlWrapper.getSingleURL() : null;
            if (url != null)
                urls.add(url);
        }
        return urls;
    }

    /**
     * Parses queued URLs until one yields a stream. Type 0 queues the playlist entries, pushes the
     * direct streams and returns the top one; with no direct streams the loop goes on. Type 1
     * returns the skipped stream as is; any other type moves to the next URL. Example: URL A
     * parses to playlist [B] and direct [x, y]; y is returned now, x on the next call, and B is
     * parsed on the call after. When the queue empties, onEndReadingWrapper fires and null tells
     * the caller to open the next wrapper.
     */
    private LoadResult processNonParsedStreams(OnSelectorEvent listener) {
        LoadResult result = null;

        while (!nonParsedStreams.isEmpty()) {
            String nextStreamUrl = nonParsedStreams.poll();

            ParseResult parseResult = parser.parsePlaylist(nextStreamUrl);

            switch (parseResult.getResultType()) {
                case 0:
                    nonParsedStreams.addAll(parseResult.getPlaylistStreams());
                    parsedStreams.addAll(parseResult.getDirectStreams());

                    if (!parsedStreams.empty())
                        result = new LoadResult(0, parsedStreams.pop(), currentWrapper);

                    break;
                case 1:
                    String skippedStream = parseResult.getSkippedStream();
                    result = new LoadResult(0, skippedStream, currentWrapper);
                    break;
            }

            if (result != null)
                return result;
        }

        if (listener != null)
            listener.onEndReadingWrapper(currentWrapper);

        return null;
    }

}
