/*
 * Holds one shared dispatcher that keeps a priority-ordered queue of AdEvent objects, starts and
 * stops the LogThread that is given that queue, and turns the shared MetricCounters into one JSON
 * report. startLogThread creates a fresh LogThread over the queue when none is alive and the
 * Environment is not disabled. stopLogThread drops pending handler work, marks the thread inactive
 * and clears the reference, so a later start makes a new thread. reportStats reads the current
 * thread, builds the report from the counters, writes it to that thread and then zeroes most of
 * the counters, so the next report covers only what accumulated after this one.
 */
package app.event.dispatch;

import android.os.Handler;

import app.ads.batch.LogThread;
import app.ads.event.AdEvent;
import app.ads.logging.LogUtil;
import app.metrics.MetricCounters;

import sdk.ads.core.log.event.base.AppManager;
import sdk.ads.core.log.event.base.Environment;
import sdk.ads.core.log.event.base.PluginInfo;

import com.bytedance.sdk.openadsdk.d.p.k;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class EventDispatcher {
    // 单例
    public static final EventDispatcher instance = new EventDispatcher();
    // 监控数据
    public static final MetricCounters stats = new MetricCounters();

    static {
        new AtomicLong(0);
        new AtomicLong(0);
    }
    // 通用日志记录对象
    public final PriorityBlockingQueue<AdEvent> queue;

    // 应用启动时间
    public static final long appStartTime = System.currentTimeMillis();
    // 应用第一次启动时间
    public static long firstAppTime = 0L;
    // 日志线程
    public volatile LogThread logThread;

    /**
     * Only touched in stopLogThread, where passing null to removeCallbacksAndMessages removes
     * every pending callback and message.
     */
    public volatile Handler handler;

    public volatile boolean enabled = false;

    public volatile boolean running = false;

    /**
     * 默认大小是8， 初始化的时候会根据传入的容量计算初始化的数组大小
     */
    public EventDispatcher() {
        // Orders by ascending priority value, e.g. priorities 1 and 3 give -2, so the priority-1
        // event leaves the queue first; a null element sorts before any non-null one.
        queue = new PriorityBlockingQueue<>(8, new Comparator<AdEvent>() {
            @Override
            public final int compare(AdEvent lhs, AdEvent rhs) {
                if (lhs == null) {
                    return rhs == null ? 0 : -1;
                }
                if (rhs == null) {
                    return 1;
                }
                // Equal priorities fall back to event time, then to the order counter; a missing
                // meta leaves both values at 0.
                if (lhs.getPriority() == rhs.getPriority()) {
                    long lhsTs = 0;
                    long lhsOr = 0;
                    if (lhs.getEventMeta() != null) {
                        lhsTs = lhs.getEventMeta().getTime();
                        lhsOr = lhs.getEventMeta().getOrder();
                    }
                    long rhsTs = 0;
                    long rhsOr = 0;
                    if (rhs.getEventMeta() != null) {
                        rhsTs = rhs.getEventMeta().getTime();
                        rhsOr = rhs.getEventMeta().getOrder();
                    }
                    // A zero time on either side cannot be ranked, so the two events are treated
                    // as equal and their relative position is left to the heap.
                    if (lhsTs == 0 || rhsTs == 0) {
                        return 0;
                    }
                    long diff = lhsTs - rhsTs;
                    // 防止前后两个数据的时间diff 超过int 范围
                    if (Math.abs(diff) > Integer.MAX_VALUE) {
                        // A difference beyond int range would change sign when cast, so such
                        // far-apart events are treated as equal instead of being misordered.
                        return 0;
                    }
                    if (diff == 0) {
                        if (lhsOr == 0 || rhsOr == 0) {
                            return 0;
                        }
                        // Same time: the smaller order comes first, e.g. orders 7 and 3 give 4, so
                        // the order-3 event is taken first.
                        return (int) (lhsOr - rhsOr);
                    } else {
                        // The earlier time comes first, e.g. times 5000 and 4000 give 1000, so the
                        // 4000 event is taken first.
                        return (int) diff;
                    }
                }
                return lhs.getPriority() - rhs.getPriority();
            }
        });

    }

    /**
     * 懒加载线程，可在外部重开线程
     */
    public synchronized void startLogThread() {
        // A finished Java thread cannot be started again, so a missing or dead thread is replaced
        // by a new LogThread; a live one is left running and only its state is logged.
        try {
            if (logThread == null || !logThread.isAlive()) {
                // 开启线程
                if (!Environment.isDisabled()) {
                    LogUtil.logDebug("--start LogThread--");
                    logThread = new LogThread(queue);
                    logThread.start();
                }
            } else {
                LogUtil.logDebug("LogThread state:" + logThread.getState());
            }
        } catch (Throwable throwable) {
            // Failures while creating or starting the thread are logged, not thrown; if start
            // fails after the assignment, the next call sees a non-alive thread and tries again.
            LogUtil.logError(throwable.getMessage());
        }
    }

    /**
     * Acts only on a live thread; a dead or missing one is left in place.
     */
    public synchronized void stopLogThread() {
        if (logThread != null && logThread.isAlive()) {
            if (handler != null) {
                // Pending handler work is dropped before the thread is told to quit, so work
                // already queued there is discarded rather than run while it shuts down.
                handler.removeCallbacksAndMessages(null);
            }
            logThread.active = false;
            logThread.quitSafely();
            // Clearing the field lets the next startLogThread create a fresh thread and makes
            // reportStats return early until then.
            logThread = null;
        }
    }

    public final void reportStats(k config, long index) {
        // Reads the volatile field once so a concurrent stopLogThread setting it to null cannot
        // break the write at the end.
        final LogThread thread = logThread;
        // On early return no report is written and no counter is reset, so counts keep
        // accumulating into the next report.
        if (config == null || thread == null) {
            return;
        }
        // 获取监控数据
        MetricCounters mc = EventDispatcher.stats;
        JSONObject jsonObject = new JSONObject();
        try {
            long saveSuccess = mc.saveSuccessCount.get();
            // Each average divides a total by its count, with a count of 0 replaced by 1 to avoid
            // dividing by zero; the 1F factor forces floating division, e.g. total 10 over 4 saves
            // gives 2.5, and total 0 with no saves gives 0.0.
            jsonObject.put("create_save_cost_ts_avg", mc.createSaveCostTotal.get() * 1F / (saveSuccess == 0 ? 1 : saveSuccess)); // 流程耗时
            jsonObject.put("save_success_count", saveSuccess);

            long willSend = mc.willSendCount.get();
            jsonObject.put("save_upload_cost_ts_avg", mc.saveUploadCostTotal.get() * 1F / (willSend == 0 ? 1 : willSend)); // 流程耗时
            jsonObject.put("will_send_count", willSend);
            jsonObject.put("sdk_event_index", index);
            // sdkSendSuccessCount is not reset below, so this value is a running total rather than
            // a per-report count.
            jsonObject.put("sdk_send_success_count", mc.sdkSendSuccessCount.get());

            jsonObject.put("all_delete_count", mc.allDeleteCount.get());
            jsonObject.put("success_delete_count", mc.successDeleteCount.get());
            jsonObject.put("invalid_delete_count", mc.invalidDeleteCount.get());

            jsonObject.put("will_save_count", mc.willSaveCount.get());
            jsonObject.put("did_send_count", mc.didSendCount.get());
            jsonObject.put("send_success_valid_count", mc.sendSuccessValidCount.get());

            long sendFail = mc.sendFailCount.get();

            jsonObject.put("send_success_invalid_count", mc.sendSuccessInvalidCount.get());
            jsonObject.put("send_fail_count", sendFail);

            jsonObject.put("before_save_count", mc.beforeSaveCount.get());

            jsonObject.put("block_out_times", mc.blockOutTimes.get());
            jsonObject.put("tm_count", mc.tmCount.get());
            jsonObject.put("success_tm", mc.successTm.get());
            jsonObject.put("queue_timeout_tm", mc.queueTimeoutTm.get());
            jsonObject.put("after_upload_tm", mc.afterUploadTm.get());
            jsonObject.put("net_retry_tm", mc.netRetryTm.get());
            jsonObject.put("init_tm", mc.initTm.get());
            jsonObject.put("quit_tm", mc.quitTm.get());

            long requestSuccess = mc.requestSuccessCount.get();
            long requestFail = mc.requestFailCount.get();

            jsonObject.put("success_request_cost_ts_avg", mc.successRequestCostTotal.get() * 1F / (requestSuccess == 0 ? 1 : requestSuccess)); // 流程耗时
            jsonObject.put("fail_request_cost_ts_avg", mc.failRequestCostTotal.get() * 1F / (requestFail == 0 ? 1 : requestFail)); // 流程耗时
            jsonObject.put("request_count", mc.requestCount.get());
            jsonObject.put("request_success_count", requestSuccess);
            jsonObject.put("request_fail_count", requestFail);

            jsonObject.put("is_multi_process", AppManager.getInstance().multiProcess);

            jsonObject.put("stop_counts", mc.stopCounts.get());

            jsonObject.put("check_return", mc.checkReturn.get());
            jsonObject.put("check_result", mc.checkResult.get());
            jsonObject.put("dispatch_event_count", mc.dispatchEventCount.get());

            jsonObject.put("time_out_count", mc.timeOutCount.get());
            jsonObject.put("server_net_error", mc.serverNetError.get());

            jsonObject.put("message_count", mc.messageCount.get());
            jsonObject.put("after_count", mc.afterCount.get());
            // Reads the queue of the static instance, not necessarily this object's queue.
            jsonObject.put("queue_size", instance.queue.size());

            jsonObject.put("after_init_count", mc.afterInitCount.get());
            jsonObject.put("dispatch_init_count", mc.dispatchInitCount.get());
            jsonObject.put("notify_init_count", mc.notifyInitCount.get());
            jsonObject.put("run_false_count", mc.runFalseCount.get());
            jsonObject.put("all_after_count", mc.allAfterCount.get());

            jsonObject.put("app_start_time", appStartTime);
            jsonObject.put("app_first_time", firstAppTime);
            jsonObject.put("enter_count", mc.enterCount.get());

            // The debug, plugin and per-store memory and database keys come from AppManager's k
            // value, not from the config argument; the per-store keys are added only when l()
            // returns true.
            k cg = AppManager.getInstance().config;
            if (cg != null) {
                jsonObject.put("is_debug", cg.c());
                PluginInfo info = cg.h();
                if (info != null) {
                    jsonObject.put("is_plugin", info.isPlugin());
                }
                if (cg.l()) {
                    jsonObject.put("memory_available_count", mc.memoryAvailableCount.get());
                    jsonObject.put("db_available_count", mc.dbAvailableCount.get());

                    jsonObject.put("high_times", mc.highTimes.get());
                    jsonObject.put("adevent_times", mc.adEventTimes.get());
                    jsonObject.put("stats_times", mc.statsTimes.get());
                    jsonObject.put("batch_times", mc.batchTimes.get());
                    jsonObject.put("high_counts", mc.highCounts.get());
                    jsonObject.put("adevent_counts", mc.adEventCounts.get());
                    jsonObject.put("stats_counts", mc.statsCounts.get());
                    jsonObject.put("batch_counts", mc.batchCounts.get());

                    jsonObject.put("high_m_counts", mc.highMemoryCounts.get());
                    jsonObject.put("adevent_m_counts", mc.adEventMemoryCounts.get());
                    jsonObject.put("stats_m_counts", mc.statsMemoryCounts.get());
                    jsonObject.put("batch_m_counts", mc.batchMemoryCounts.get());

                    jsonObject.put("high_db_avi", mc.highDbAvailable.get());
                    jsonObject.put("adevent_db_avi", mc.adEventDbAvailable.get());
                    jsonObject.put("stats_db_avi", mc.statsDbAvailable.get());
                    jsonObject.put("batch_db_avi", mc.batchDbAvailable.get());

                }
            }
        } catch (Exception e) {
            // A failing put stops filling the object, but whatever was added before it is still
            // written below.
            e.printStackTrace();
        }
        // Writes the result of config.a for the built object to the thread read at the start,
        // before any counter is reset.
        thread.write(config.a(jsonObject), true);
        // Holds the counters' lock while zeroing; the per-store memory and database counters are
        // reset even when l() was false and they were not reported.
        synchronized (mc) {
            mc.saveUploadCostTotal.set(0);

            mc.requestSuccessCount.set(0);
            mc.requestFailCount.set(0);
            mc.requestCount.set(0);
            mc.failRequestCostTotal.set(0);
            mc.successRequestCostTotal.set(0);
            mc.sendSuccessInvalidCount.set(0);
            mc.sendSuccessValidCount.set(0);
            mc.invalidDeleteCount.set(0);
            mc.createSaveCostTotal.set(0);
            mc.allDeleteCount.set(0);
            mc.willSaveCount.set(0);
            mc.successDeleteCount.set(0);
            mc.didSendCount.set(0);
            mc.willSendCount.set(0);
            mc.saveSuccessCount.set(0);
            mc.sendFailCount.set(0);

            mc.beforeSaveCount.set(0);

            mc.blockOutTimes.set(0);
            mc.tmCount.set(0);
            mc.successTm.set(0);
            mc.queueTimeoutTm.set(0);
            mc.afterUploadTm.set(0);
            mc.netRetryTm.set(0);
        mc.initTm.set(0);
        mc.quitTm.set(0);

        mc.memoryAvailableCount.set(0);
        mc.dbAvailableCount.set(0);

        mc.highTimes.set(0);
        mc.adEventTimes.set(0);
        mc.statsTimes.set(0);
        mc.batchTimes.set(0);
        mc.highCounts.set(0);
        mc.adEventCounts.set(0);
        mc.statsCounts.set(0);
        mc.batchCounts.set(0);
        mc.stopCounts.set(0);
        mc.highMemoryCounts.set(0);
        mc.adEventMemoryCounts.set(0);
        mc.statsMemoryCounts.set(0);
        mc.batchMemoryCounts.set(0);

        mc.highDbAvailable.set(0);
        mc.adEventDbAvailable.set(0);
        mc.statsDbAvailable.set(0);
        mc.batchDbAvailable.set(0);

            mc.checkResult.set(0);
            mc.checkReturn.set(0);
            mc.timeOutCount.set(0);
            mc.serverNetError.set(0);
            mc.dispatchEventCount.set(0);
            mc.messageCount.set(0);
        mc.afterCount.set(0);
        mc.afterInitCount.set(0);
        mc.notifyInitCount.set(0);
        mc.dispatchInitCount.set(0);
        mc.runFalseCount.set(0);
        mc.allAfterCount.set(0);
        mc.enterCount.set(0);

        }
    }

}
