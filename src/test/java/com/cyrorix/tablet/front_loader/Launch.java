package com.cyrorix.tablet.front_loader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric from the manifest's launcher entry, resolved through the package
 * manager as a home screen does, and prints what each screen shows: the splash, then the screen it
 * opens. Run with: mvn -q -o test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** The app's services that the system has not created yet, by name. */
    private static final Map<ComponentName, Service> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        Activity splash = launch();
        print(splash);
        print(next(splash));
    }

    /** The launcher activity of the package, created, started and resumed. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Robolectric runs no services, and hands a bind the binder set for it beforehand: each
        // service of the manifest hands its own, and is created once the app asks for it.
        services.clear();
        // Every service declared in the manifest gets an instance and a registered binder.
        // Class.forName throws if a declared class is not on the test classpath.
        for (ServiceInfo s : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent bind = new Intent().setComponent(new ComponentName(s.packageName, s.name));
            // get() returns the service without calling onCreate. start() calls onCreate later,
            // and only for services the app started.
            Service service = Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class), bind).get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
            services.put(bind.getComponent(), service);
        }
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        // A launcher alias names its real class in targetActivity. A plain activity has null
        // there, and its own class name is used.
        String target = pm.getActivityInfo(intent.getComponent(), 0).targetActivity;
        return start(target != null ? target : intent.getComponent().getClassName(), intent);
    }

    /** Waits for the activity that the given one opens (the splash waits 1 s) and starts it. */
    static Activity next(Activity from) throws Exception {
        Intent intent = null;
        // Up to 100 rounds of 50 ms, about 5 s, which covers the 1 s splash delay. If nothing is
        // started, intent stays null and the next line throws.
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        return start(intent.getComponent().getClassName(), intent);
    }

    private static Activity start(String className, Intent intent) throws Exception {
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).create();
        // As the system does once onCreate has returned, each service that it bound or started is
        // created, once; as on a device, where that takes a round trip, the writes that onCreate
        // started (AsyncTasks, run in order) have ended by then.
        CountDownLatch written = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order. The latch is counted down
        // only after every AsyncTask queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(written::countDown);
        written.await();
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // remove ensures each service is created at most once, even if it is started again or
            // by a later screen.
            Service service = services.remove(started.getComponent());
            if (service != null) {
                service.onCreate();
            }
        }
        return activity.start().postCreate(null).resume().visible().get();
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown also checks ancestors, so a hidden view and its whole subtree print nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof EditText) {
            CharSequence hint = ((EditText) view).getHint();
            // Text fields print as a blank with their hint, never their content.
            System.out.println("  ___" + (hint != null ? " " + hint : ""));
        } else if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            System.out.println("  <image" + (view.getId() != View.NO_ID ? " " + view.getResources().getResourceEntryName(view.getId()) : "") + ">");
        }
    }
}
