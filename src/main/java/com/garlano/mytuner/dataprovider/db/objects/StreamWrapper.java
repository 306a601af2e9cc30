/*
 * Tracks one playback attempt for a stream. It holds a queue of candidate URLs consumed one at a
 * time, flags for whether playback happened and whether metadata arrived, and three timestamps.
 * The attempt counts as failed once the queue is empty, so didFail and hasUnresolved always return
 * opposite values.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class StreamWrapper
{

    /**
     * Stays -1 when the single-argument constructor is used, marking an attempt that has no stream
     * id.
     */
    private long mStreamId = -1;
    private final Queue<URLWrapper> mUnresolvedUrls;

    private boolean mDidPlay = false;
    private boolean mHasMetadata = false;

    private Date mPlayDate;
    private Date mStartDate;
    private Date mEndDate;

    public StreamWrapper(long streamId, URLWrapper unresolvedUrl)
    {
        this.mUnresolvedUrls = new LinkedList<>();

        this.mStreamId = streamId;
        this.mUnresolvedUrls.add(unresolvedUrl);
    }

    public StreamWrapper(URLWrapper unresolvedUrl)
    {
        this.mUnresolvedUrls = new LinkedList<>();
        this.mUnresolvedUrls.add(unresolvedUrl);
    }


    public boolean didFail()
    {
        return mUnresolvedUrls.isEmpty();
    }

    public boolean didPlay() { return mDidPlay; }

    public @Nullable Date getEndDate() { return mEndDate; }

    public @Nullable Date getPlayDate() { return mPlayDate; }

    public @Nullable Date getStartDate() { return mStartDate; }

    public long getStreamId() { return mStreamId; }

    public boolean hasMetadata() { return mHasMetadata; }

    public boolean hasUnresolved() { return !mUnresolvedUrls.isEmpty(); }

    public @Nullable URLWrapper popNextUnresolvedOrNull()
    {
        // poll returns null on an empty queue rather than throwing. After the last URL is popped,
        // didFail becomes true.
        return mUnresolvedUrls.poll();
    }


    public void setDidPlay(boolean flag) { mDidPlay = flag; }

    public void setEndDateToNow()
    {
        // Only the first call records a time, so repeated end events keep the original end date.
        // The play and start setters behave the same way.
        if (mEndDate == null) {
            mEndDate = DateTimeHelpers.getCurrentDate();
        }
    }

    public void setHasMetadata(boolean flag) { mHasMetadata = flag; }

    public void setPlayDateToNow()
    {
        if (mPlayDate == null) {
            mPlayDate = DateTimeHelpers.getCurrentDate();
        }
    }

    public void setStartDateToNow()
    {
        if (mStartDate == null) {
            mStartDate = DateTimeHelpers.getCurrentDate();
        }
    }


}
