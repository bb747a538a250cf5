package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device around the app under Robolectric: starts activities as Android does
 * (including the ones the app itself starts), lets the clock run, and reads what a screen shows.
 */
public class Device {
    private Activity top;
    private final Map<String, Service> services = new HashMap<String, Service>();
    private int startId = 0;

    /** Every service the manifest declares is there to be bound to or started. */
    public Device() {
        try {
            android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            for (android.content.pm.ServiceInfo info : pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                    android.content.pm.PackageManager.GET_SERVICES).services) {
                service(info.name);
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An activity on the back stack, with the one that started it for a result. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Entry caller;
        int requestCode;
        boolean paused;
    }

    private final List<Entry> stack = new ArrayList<Entry>();

    /** Launches the app as Android's launcher does, and lets it run for the given time. */
    public Activity launch(Duration time) throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return run(time);
    }

    /** Starts the activity the intent names and brings it on screen. */
    public Activity start(Intent intent) {
        return start(intent, -1);
    }

    private Activity start(Intent intent, int requestCode) {
        Entry entry = new Entry();
        entry.caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        entry.requestCode = requestCode;
        if (entry.caller != null && !entry.caller.controller.get().isFinishing()) {
            entry.caller.controller.pause();
            entry.caller.paused = true;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            entry.controller = Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        stack.add(entry);
        top = entry.controller.get();
        showTask();
        return top;
    }

    /** The activity manager reports the app's task with the activity on top. */
    private void showTask() {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = top.getComponentName();
        shadowOf((android.app.ActivityManager) top.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /**
     * Lets time pass (the looper's clock and the wall clock together, since the app reads both),
     * starting every activity and service the app starts meanwhile, and handing finished
     * activities' results back; returns the activity on top.
     */
    public Activity run(Duration time) throws InterruptedException {
        for (long step = 0; step < time.toMillis(); step += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                service(next.getComponent().getClassName()).onStartCommand(next, 0, ++startId);
            }
            ShadowActivity.IntentForResult started;
            while (top != null && (started = shadowOf(top).getNextStartedActivityForResult()) != null) {
                if (started.intent.getComponent() != null) {
                    start(started.intent, started.requestCode);
                }
            }
            settle();
        }
        return top;
    }

    private void settle() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            stack.remove(i);
            if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
                shadowOf(entry.caller.controller.get()).callOnActivityResult(entry.requestCode,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            entry.controller.pause().stop().destroy();
        }
        if (!stack.isEmpty()) {
            Entry last = stack.get(stack.size() - 1);
            if (last.paused) {
                last.controller.resume();
                last.paused = false;
            }
            top = last.controller.get();
            showTask();
        }
    }

    /** The running instance of a service, created on first use; binding to it reaches its binder. */
    public Service service(String className) {
        Service service = services.get(className);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            services.put(className, service);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), className), service.onBind(null));
        }
        return service;
    }

    /** A user's action on the screen: "id" taps that view, "id=text" types text into it. */
    public void act(String action) {
        String id = action.contains("=") ? action.substring(0, action.indexOf('=')) : action;
        int resId = top.getResources().getIdentifier(id, "id", top.getPackageName());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(resId) : null;
        if (view == null) {
            view = top.findViewById(resId);
        }
        if (view == null) {
            throw new IllegalArgumentException("No view " + id + " on " + top.getClass().getSimpleName());
        }
        if (action.contains("=")) {
            ((TextView) view).setText(action.substring(action.indexOf('=') + 1));
        } else {
            view.performClick();
        }
    }

    public Activity top() {
        return top;
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
