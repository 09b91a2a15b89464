// Stand-in for Google's app-indexing API: start/end are no-ops.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {
    public static final Object API = new Object();
    public static final Indexing AppIndexApi = new Indexing();

    public static class Indexing {
        /**
         * The real AppIndexApi.start returns a PendingResult; this returns void.
         */
        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }
}
