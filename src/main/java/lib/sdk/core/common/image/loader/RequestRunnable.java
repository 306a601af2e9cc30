/*
 * Worker-thread body for one ImageRequest. It drains the request's requestQueue one step at a time
 * and calls the listener's beforeStep and afterStep around each step. Any throwable ends the run:
 * an ErrorStep with code 2000 executes, the remaining steps are dropped, and afterStep receives
 * "exception".
 */
package lib.sdk.core.common.image.loader;

import lib.sdk.core.common.image.RequestStepListener;
import lib.sdk.core.common.image.step.ErrorStep;
import lib.sdk.core.common.image.step.RequestStep;

public final class RequestRunnable implements Runnable {

    public final ImageRequest request;

    /**
     * @param request 要执行的图片请求
     */
    public RequestRunnable(ImageRequest request) {
        this.request = request;
    }

    @Override
    public final void run() {
        try {
            while (true) {
                // poll does not wait, so the run ends as soon as the queue is empty. Steps queued
                // during execute are picked up by this same loop.
                Object task = request.requestQueue.poll();
                if (task == null) {
                    return;
                }

                RequestStepListener requestListener = this.request.listener;
                if (requestListener != null) {
                    requestListener.beforeStep(((RequestStep) task).getName(), request);
                }

                ((RequestStep) task).execute(request);
                // The listener is read again because a step may replace or clear it while it runs.
                requestListener = this.request.listener;
                if (requestListener != null) {
                    requestListener.afterStep(((RequestStep) task).getName(), request);
                }
            }
        } catch (Throwable exception) {
            new ErrorStep(2000, exception.getMessage(), exception).execute(request);
            // The queue is cleared after the ErrorStep runs, so any step it queued is dropped as
            // well.
            request.requestQueue.clear();

            if (request.listener != null) {
                request.listener.afterStep("exception", request);
            }
        }
    }
}
