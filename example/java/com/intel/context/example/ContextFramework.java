package com.intel.context.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.intel.context.service.CACService;
import com.intel.context.service.source.RegisterContextSource;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The context framework service's part, under Robolectric: it makes the CACService stand-in
 * bindable with the intent Accessor binds, and runs the client's calls off the main thread, as
 * Accessor refuses to hand out interfaces on it.
 */
public final class ContextFramework {
    public static final String SERVICE_PACKAGE = "com.intel.context.service";

    private ContextFramework() {
    }

    /** Starts the stand-in and answers Accessor's bind with its binder, on the binding thread. */
    public static void install(Application context) {
        ShadowApplication app = shadowOf(context);
        app.setBindServiceCallsOnServiceConnectedDirectly(true);
        Intent intent = new Intent(SERVICE_PACKAGE + ".CACService").setPackage(SERVICE_PACKAGE);
        app.setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(SERVICE_PACKAGE, CACService.class.getName()),
                Robolectric.setupService(CACService.class).onBind(intent));
    }

    /**
     * Starts RegisterContextSource with the package to register, as the system starts a service,
     * and waits until its worker thread has handled the intent.
     */
    public static void startRegisterContextSource(Application context, String packageName) {
        context.startService(new Intent(context, RegisterContextSource.class).putExtra("packageName", packageName));
        Robolectric.buildService(RegisterContextSource.class, shadowOf(context).getNextStartedService())
                .create().startCommand(0, 1);
        // Only the service's own worker: other tests' threads may hold loopers that never idle.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().startsWith("IntentService[")) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Runs call on a thread of its own and returns its result, or throws what it threw. */
    public static <T> T offMainThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        try {
            return task.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }
}
