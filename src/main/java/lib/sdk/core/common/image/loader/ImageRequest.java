/*
 * Builds an image load request from a builder, seeds its step queue with an InitialStep and hands
 * a RequestRunnable to the loader's executor. Results come back through CallbackWrapper, which may
 * transform a bitmap result and posts it to the bound ImageView when the view's tag still matches.
 * It then forwards success or error to the caller's listener, on the main thread when threadMode
 * is 2. The request and the view share a tag stored on the view, so a newer request for the same
 * view can stop an older result from being shown.
 */
package lib.sdk.core.common.image.loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import lib.sdk.core.common.image.ConfigLifecycle;
import lib.sdk.core.common.image.ImageTypeNames;
import lib.sdk.core.common.image.Request;
import lib.sdk.core.common.image.RequestBuilder;
import lib.sdk.core.common.image.RequestStepListener;
import lib.sdk.core.common.image.Result;
import lib.sdk.core.common.image.SdkConfigHolder;
import lib.sdk.core.common.image.loader.cache.CacheConfig;
import lib.sdk.core.common.image.step.InitialStep;
import lib.sdk.core.common.image.step.RequestStep;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

public final class ImageRequest implements Request {


    /**
     * Steps for this request in insertion order; the constructor seeds it with an InitialStep and
     * addTask appends more.
     */
    public LinkedBlockingQueue requestQueue = new LinkedBlockingQueue();

    /**
     * Bound to the main looper; used for every view update and, when threadMode is 2, for listener
     * callbacks.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());


    public String url;

    public int priority;

    public CacheConfig cacheDir;

    public String tag;

    public String tagKey;
    /**
     * Weak, so a pending request does not keep the view alive; once the view is collected, get()
     * returns null and the view update is skipped.
     */
    public WeakReference<ImageView> imageViewRef;
    public ImageView.ScaleType scaleType;
    public int threadMode;
    public ImageLoader engine;
    public SdkConfigHolder transformer;
    public int width;
    public int height;
    public boolean enabled = true;
    public int sequence;
    public int retryCount;
    public int timeoutMs;
    public RequestStepListener listener;
    public Bitmap.Config config;


    public boolean useMemoryCache;


    public CallbackWrapper callbackWrapper;
    public LoadError loadError;

    public ImageRequest(ImageRequestBuilder builder) {
        this.url = builder.url;
        this.callbackWrapper = new CallbackWrapper(builder.listener);
        this.imageViewRef = new WeakReference<>(builder.imageView);
        this.scaleType = builder.scaleType;
        this.config = builder.config;
        this.width = builder.width;
        this.height = builder.height;
        // An unset priority of 0 becomes 1; any nonzero value is kept, and 3 later disables the
        // view update.
        this.priority = builder.priority == 0 ? 1 : builder.priority;
        // An unset thread mode of 0 becomes 2, which delivers listener callbacks on the main
        // thread.
        this.threadMode = builder.threadMode == 0 ? 2 : builder.threadMode;
        this.listener = builder.requestListener;
        // A null or empty directory falls back to the default cache config.
        this.cacheDir = TextUtils.isEmpty(builder.cacheDir) ? CacheConfig.defaultConfig : CacheConfig.create(new File(builder.cacheDir));
        if (!TextUtils.isEmpty(builder.tagKey)) {
            String tagKey = builder.tagKey;

            if (this.imageViewRef != null && this.imageViewRef.get() != null) {
                // Stamps the view so onSuccess can check that the view still wants this result; a
                // later request with another tag key overwrites the stamp, and this request's
                // bitmap then no longer matches.
                imageViewRef.get().setTag(1094453505, tagKey);
            }

            this.tag = tagKey;
            this.tagKey = builder.tagKey;
        }

        this.useMemoryCache = builder.useMemoryCache;
        this.engine = builder.engine;
        this.transformer = builder.transformer;
        this.retryCount = builder.retryCount;
        this.timeoutMs = builder.timeoutMs;

        // Added last, after every field is set, so the first step sees a fully built request.
        this.addTask(new InitialStep());
    }




    /**
     * 异步提交请求
     */
    public static void submitRequest(ImageRequest request) {
        // Without an engine, the listener gets error 1005 and nothing runs. With a null executor,
        // nothing runs and no callback fires. Any exception is only logged, never rethrown.
        try {
            if (request.engine == null) {
                CallbackWrapper callback = request.callbackWrapper;

                if (callback != null) {
                    callback.onError(1005, "not init !", null);
                }

                return;
            }

            ExecutorService executor = request.engine.getExecutor();
            if (executor != null) {

                RequestRunnable requestRunnable = new RequestRunnable(request);

                executor.submit(requestRunnable);
            }
        } catch (Exception e) {
            Log.e("ImageRequest", e.getMessage());
        }
    }

    public final void addTask(RequestStep step) {
        this.requestQueue.add(step);
    }


    /**
     * 监听器的封装
     */
    public final class CallbackWrapper implements ConfigLifecycle {
        /**
         * May be null; each callback checks it before calling.
         */
        public ConfigLifecycle delegate;


        public CallbackWrapper(ConfigLifecycle delegate) {
            this.delegate = delegate;
        }


        @Override
        public final void onSuccess(Result result) {
            // Only bitmap data is transformed. The original is kept in previousData, and a null
            // result leaves the data unchanged. Any throwable is discarded, so success is still
            // delivered with the untransformed data.
            try {
                SdkConfigHolder transformer = ImageRequest.this.transformer;
                if (transformer != null && ((Response) result).data instanceof Bitmap) {
                    Bitmap data = transformer.transform((Bitmap) ((Response) result).data);
                    if (data != null) {
                        ((Response) result).previousData = ((Response) result).data;
                        ((Response) result).data = data;
                    }
                }
            } catch (Throwable ignored) {
            }

            final ImageView imageView = ImageRequest.this.imageViewRef.get();

            // Priority 3 never touches the view; the result still reaches the listener.
            if (imageView != null && ImageRequest.this.priority != 3) {
                Object tag = imageView.getTag(1094453505);
                // A request without a tag key leaves the view's tag alone, so its bitmap is always shown.
                boolean isMatch = ImageRequest.this.tag == null || ImageRequest.this.tag.equals(tag);

                if (isMatch) {
                    final Object data = ((Response) result).data;

                    if (data instanceof Bitmap) {
                        final Bitmap bitmap = (Bitmap) data;
                        ImageRequest.this.mainHandler.post(new BitmapSetter(imageView, bitmap));
                    }
                }
            }

            if (ImageRequest.this.threadMode == 2) {
                // Posted at the front of the queue, so the listener runs before the BitmapSetter
                // posted just above.
                ImageRequest.this.mainHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public final void run() {
                        ConfigLifecycle target = CallbackWrapper.this.delegate;
                        if (target != null) {
                            target.onSuccess(result);
                        }

                    }
                });
            } else {
                // Any other thread mode calls the listener on whatever thread delivered the
                // result.
                ConfigLifecycle target = this.delegate;
                if (target != null) {
                    target.onSuccess(result);
                }
            }

        }

        @Override
        public final void onError(int errorCode, String errorMessage, Throwable cause) {
            // Unlike success, errors are posted at the normal position in the main queue.
            if (ImageRequest.this.threadMode == 2) {
                ImageRequest.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        ConfigLifecycle target = CallbackWrapper.this.delegate;
                        if (target != null) {
                            target.onError(errorCode, errorMessage, cause);
                        }

                    }
                });
            } else {
                ConfigLifecycle target = this.delegate;
                if (target != null) {
                    target.onError(errorCode, errorMessage, cause);
                }
            }

        }
    }

    /**
     * For example, with no tag key, url "a.png" and priority 1, the key is "a.png" followed by
     * ImageTypeNames.stringValueOf(1). The same URL at another priority therefore gets a different
     * key.
     */
    public final String getCacheKey() {
        // Without a tag key, the URL keeps the requests of different images apart.
        return (this.tag != null ? this.tag : this.url) + ImageTypeNames.stringValueOf(this.priority);
    }


    /**
     * Fields are set directly by the caller. Zero or null values take the defaults applied in the
     * ImageRequest constructor.
     */
    public static final class ImageRequestBuilder implements RequestBuilder {
        public String cacheDir;
        public boolean useMemoryCache;
        public int retryCount;
        public int timeoutMs;
        public ConfigLifecycle listener;
        public String url;
        public ImageView imageView;
        public ImageView.ScaleType scaleType;
        public Bitmap.Config config;
        public int width;
        public int height;
        public int priority;
        public int threadMode;
        public RequestStepListener requestListener;
        public String tagKey;
        public ImageLoader engine;
        public SdkConfigHolder transformer;

        public ImageRequestBuilder(ImageLoader engine) {
            this.engine = engine;
        }

        /**
         * Returns the request whether or not it reached an executor; a failed submission shows
         * only through the listener or the log.
         */
        public final ImageRequest start(ConfigLifecycle listener) {
            this.listener = listener;
            ImageRequest request = new ImageRequest(this);

            submitRequest(request);
            return request;
        }

    }
}
