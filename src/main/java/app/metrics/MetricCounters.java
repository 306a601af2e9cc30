/*
 * Groups many independent long counters, each starting at zero and held in an AtomicLong so
 * concurrent threads can update it without extra locking. Nothing in the class links counters or
 * updates them; whoever holds an instance reads and changes them directly. The fields are public
 * and not final, so code can also replace a counter object, after which updates made through an
 * earlier reference no longer show in the field.
 */
package app.metrics;

import java.util.concurrent.atomic.AtomicLong;

public final class MetricCounters {
    /**
     * Counters live in one instance, so separate instances keep separate tallies; share one object
     * wherever totals must add up.
     */
    public AtomicLong saveSuccessCount = new AtomicLong(0);
    /**
     * Names ending in CostTotal or Tm are still plain counters here; the class records no unit, so
     * the code that adds to them decides what one step means.
     */
    public AtomicLong createSaveCostTotal = new AtomicLong(0);
    public AtomicLong willSendCount = new AtomicLong(0);
    public AtomicLong saveUploadCostTotal = new AtomicLong(0);
    public AtomicLong sdkSendSuccessCount = new AtomicLong(0);
    public AtomicLong allDeleteCount = new AtomicLong(0);
    public AtomicLong successDeleteCount = new AtomicLong(0);
    public AtomicLong invalidDeleteCount = new AtomicLong(0);
    public AtomicLong willSaveCount = new AtomicLong(0);
    public AtomicLong didSendCount = new AtomicLong(0);
    public AtomicLong sendSuccessValidCount = new AtomicLong(0);
    public AtomicLong sendFailCount = new AtomicLong(0);
    public AtomicLong sendSuccessInvalidCount = new AtomicLong(0);
    public AtomicLong beforeSaveCount = new AtomicLong(0);
    public AtomicLong blockOutTimes = new AtomicLong(0);
    public AtomicLong tmCount = new AtomicLong(0);
    public AtomicLong successTm = new AtomicLong(0);
    public AtomicLong queueTimeoutTm = new AtomicLong(0);
    public AtomicLong afterUploadTm = new AtomicLong(0);
    public AtomicLong netRetryTm = new AtomicLong(0);
    public AtomicLong initTm = new AtomicLong(0);
    public AtomicLong quitTm = new AtomicLong(0);
    public AtomicLong requestSuccessCount = new AtomicLong(0);
    public AtomicLong requestFailCount = new AtomicLong(0);
    public AtomicLong successRequestCostTotal = new AtomicLong(0);
    public AtomicLong failRequestCostTotal = new AtomicLong(0);
    public AtomicLong requestCount = new AtomicLong(0);
    public AtomicLong stopCounts = new AtomicLong(0);
    public AtomicLong checkReturn = new AtomicLong(0);
    public AtomicLong checkResult = new AtomicLong(0);
    public AtomicLong dispatchEventCount = new AtomicLong(0);
    public AtomicLong timeOutCount = new AtomicLong(0);
    public AtomicLong serverNetError = new AtomicLong(0);
    public AtomicLong messageCount = new AtomicLong(0);
    public AtomicLong afterCount = new AtomicLong(0);
    public AtomicLong afterInitCount = new AtomicLong(0);
    public AtomicLong dispatchInitCount = new AtomicLong(0);
    public AtomicLong notifyInitCount = new AtomicLong(0);
    public AtomicLong runFalseCount = new AtomicLong(0);
    public AtomicLong allAfterCount = new AtomicLong(0);
    public AtomicLong enterCount = new AtomicLong(0);
    public AtomicLong memoryAvailableCount = new AtomicLong(0);
    public AtomicLong dbAvailableCount = new AtomicLong(0);
    /**
     * The fields from here to the end form four groups of four, each group covering the prefixes
     * high, adEvent, stats and batch in that order; a new prefix needs a field in every group.
     */
    public AtomicLong highTimes = new AtomicLong(0);
    public AtomicLong adEventTimes = new AtomicLong(0);
    public AtomicLong statsTimes = new AtomicLong(0);
    public AtomicLong batchTimes = new AtomicLong(0);
    public AtomicLong highCounts = new AtomicLong(0);
    public AtomicLong adEventCounts = new AtomicLong(0);
    public AtomicLong statsCounts = new AtomicLong(0);
    public AtomicLong batchCounts = new AtomicLong(0);
    public AtomicLong highMemoryCounts = new AtomicLong(0);
    public AtomicLong adEventMemoryCounts = new AtomicLong(0);
    public AtomicLong statsMemoryCounts = new AtomicLong(0);
    public AtomicLong batchMemoryCounts = new AtomicLong(0);
    public AtomicLong highDbAvailable = new AtomicLong(0);
    public AtomicLong adEventDbAvailable = new AtomicLong(0);
    public AtomicLong statsDbAvailable = new AtomicLong(0);
    public AtomicLong batchDbAvailable = new AtomicLong(0);
}
