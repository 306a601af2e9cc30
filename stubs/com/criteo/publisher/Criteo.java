// Stand-in for the Criteo publisher SDK (com.criteo.publisher:criteo-publisher-sdk, not served here): only the members this project calls.
package com.criteo.publisher;

import android.app.Application;

public abstract class Criteo {
    private static Criteo instance;

    public static synchronized Criteo getInstance() {
        if (instance == null) throw new IllegalStateException("You must call Criteo.Builder().init() before calling Criteo.getInstance()");
        return instance;
    }

    public static class Builder {
        private final Application application;
        private final String publisherId;

        public Builder(Application application, String publisherId) {
            this.application = application;
            this.publisherId = publisherId;
        }

        /**
         * The flag is ignored here, while Criteo's builder turns its debug logging on or off by
         * it.
         */
        public Builder debugLogsEnabled(boolean enabled) {
            return this;
        }

        public Criteo init() throws CriteoInitException {
            if (publisherId == null || publisherId.isEmpty()) {
                throw new CriteoInitException("Criteo Publisher Id is required");
            }
            synchronized (Criteo.class) {
                if (instance == null) instance = new Criteo() { };
                return instance;
            }
        }
    }
}
