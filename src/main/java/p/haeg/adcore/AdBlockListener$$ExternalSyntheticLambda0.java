/*
 * Implements three callbacks on one object, each reading the captured value as a different type.
 * As a SQLiteEventStore.Function it groups cursor rows into the captured map. As a
 * DependencyProvider.Factory it builds a RemoteLogSendingQueueConsumer from the captured provider.
 * As a TaskRunnable.Task it calls sendAdInfo on the captured AdBlockListener. Each method casts
 * f$0 without checking, so the instance must only be used through the interface whose type it
 * captured.
 */
package p.haeg.adcore;

import android.database.Cursor;

import com.criteo.publisher.DependencyProvider;
import com.criteo.publisher.DependencyProvider$$ExternalSyntheticLambda32;
import com.criteo.publisher.logging.RemoteLogSendingQueue;
import com.criteo.publisher.logging.RemoteLogSendingQueueConsumer;
import com.criteo.publisher.network.PubSdkApi;
import com.criteo.publisher.util.AdvertisingInfo;
import com.criteo.publisher.util.BuildConfigWrapper;
import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

// One lambda class backing several unrelated functional interfaces; f$0 holds the captured value.
public final class AdBlockListener$$ExternalSyntheticLambda0 implements DependencyProvider.Factory, SQLiteEventStore.Function, TaskRunnable.Task {
    public final Object f$0;

    public AdBlockListener$$ExternalSyntheticLambda0(Object obj) {
        this.f$0 = obj;
    }

    @Override
    public final Object apply(Object obj) {
        // Both casts throw ClassCastException if this instance was built with a value meant for
        // another interface.
        Map map = (Map) this.f$0;
        Cursor cursor = (Cursor) obj;
        Encoding encoding = SQLiteEventStore.PROTOBUF_ENCODING;
        // Each row gives a key in column 0 and two strings in columns 1 and 2, and rows sharing a
        // key collect into one set; for example, rows (5,a,b) and (5,c,d) give map {5:
        // {Metadata(a,b), Metadata(c,d)}}.
        while (cursor.moveToNext()) {
            long key = cursor.getLong(0);
            Set set = (Set) map.get(Long.valueOf(key));
            if (set == null) {
                HashSet hashSet = new HashSet();
                map.put(Long.valueOf(key), hashSet);
                set = hashSet;
            }
            set.add(new SQLiteEventStore.Metadata(cursor.getString(1), cursor.getString(2)));
        }
        // The result lives in the captured map, so the return value is always null.
        return null;
    }

    @Override
    public final Object create() {
        DependencyProvider dependencyProvider = (DependencyProvider) this.f$0;
        // Calling getClass() on the provider throws NullPointerException when it is null, before
        // any dependency is built.
        dependencyProvider.getClass();
        // The log queue comes from getOrCreate with a lambda over the same provider; the other
        // four constructor arguments come from its provide methods.
        RemoteLogSendingQueue orCreate = dependencyProvider.getOrCreate(RemoteLogSendingQueue.class, new DependencyProvider$$ExternalSyntheticLambda32(dependencyProvider));
        PubSdkApi providePubSdkApi = dependencyProvider.providePubSdkApi();
        BuildConfigWrapper provideBuildConfigWrapper = dependencyProvider.provideBuildConfigWrapper();
        AdvertisingInfo provideAdvertisingInfo = dependencyProvider.provideAdvertisingInfo();
        Executor provideThreadPoolExecutor = dependencyProvider.provideThreadPoolExecutor();
        return new RemoteLogSendingQueueConsumer(orCreate, providePubSdkApi, provideBuildConfigWrapper, provideAdvertisingInfo, provideThreadPoolExecutor);
    }

    /**
     * As a task it forwards to the captured listener's sendAdInfo, which is reachable here because
     * both classes share the package.
     */
    @Override
    public final void run() {
        ((AdBlockListener) this.f$0).sendAdInfo();
    }
}
