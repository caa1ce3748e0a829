// Stand-in for the Android support library's android.support.v4.content.LocalBroadcastManager: in-process delivery
// of the same Intent object to the receivers registered with a matching filter, posted to the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    public boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
            for (int i = 0; i < receivers.size(); i++) {
                if (filters.get(i).match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add(receivers.get(i));
                }
            }
        }
        for (BroadcastReceiver receiver : targets) {
            mainHandler.post(() -> {
                // A receiver unregistered before delivery no longer gets the intent.
                synchronized (this) {
                    // A receiver unregistered and then registered again before delivery still gets
                    // the intent here; the library drops it.
                    if (!receivers.contains(receiver)) {
                        return;
                    }
                }
                receiver.onReceive(appContext, intent);
            });
        }
        return !targets.isEmpty();
    }
}
