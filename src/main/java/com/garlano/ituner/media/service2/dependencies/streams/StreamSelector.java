/*
 * A contract for walking a station's streams in order: prepare with the wrappers, then call
 * loadNextStream repeatedly, reading getCurrentWrapper for the wrapper in use. The listener is
 * told when selection begins and when each wrapper starts and ends being read.
 */
package com.garlano.ituner.media.service2.dependencies.streams;

import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper;

import java.util.List;

/**
 * Hands out the streams of a station, one per call, in the order they are to be tried.
 */
public interface StreamSelector {

    void prepare(List<StreamWrapper> wrappers);

    LoadResult loadNextStream(OnSelectorEvent listener);

    StreamWrapper getCurrentWrapper();

    /**
     * Code 0: url is the next stream to play, read from wrapper; code 1: no stream is left.
     */
    class LoadResult {
        /**
         * One of the two codes described above.
         */
        public final int code;
        public final String url;
        public final StreamWrapper wrapper;

        public LoadResult(int code, String url, StreamWrapper wrapper) {
            this.code = code;
            this.url = url;
            this.wrapper = wrapper;
        }
    }

    /**
     * Progress callbacks passed to each loadNextStream call.
     */
    interface OnSelectorEvent {
        void onBeginSelector();

        void onBeginReadingWrapper(StreamWrapper wrapper);

        void onEndReadingWrapper(StreamWrapper wrapper);
    }
}
