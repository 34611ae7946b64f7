package com.zennotec.socialstatus.downloader;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.android.externalstorage.ExternalStorageProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part around the app under Robolectric: it installs the manifest's content
 * providers and the host's documents provider as Android does at process start, starts the
 * activities the app asks for, stacks them, hands results back, and keeps the intents meant for
 * other apps (share, store link, folder picker) so a test can look at or answer them.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> sentOut = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<Activity, Intent> requests = new HashMap<>();
    private final Set<Activity> stopped = new HashSet<>();

    @SuppressWarnings("unchecked")
    public Phone() {
        try {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(ExternalStorageProvider.AUTHORITY);
        // One storage root, as on a phone: Robolectric keeps the public folders (DCIM, Movies) apart
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // A new process starts with no FileProvider roots cached from an earlier test's storage
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Taps the app's icon: the manifest's launcher activity starts. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) list.add(controller.get());
        return list;
    }

    private void start(Intent intent, Activity caller) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) previous.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        controller.setup();
        if (previous != null && !previous.get().isFinishing()) {
            previous.stop();
            stopped.add(previous.get());
        }
        if (caller != null) {
            callers.put(controller.get(), caller);
            requests.put(controller.get(), intent);
        }
    }

    /** Runs what is due on the main thread, then carries out the app's starts and finishes. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Activity top = top();
            // Robolectric keeps one queue of the starts of every activity and of the application
            ShadowActivity.IntentForResult next = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                changed = true;
                if (next.intent.getComponent() != null) {
                    start(next.intent, next.requestCode >= 0 ? top : null);
                } else {
                    sentOut.add(next.intent);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    changed = true;
                    close(i);
                }
            }
        }
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Activity closing = controller.get();
        boolean wasStopped = stopped.remove(closing);
        if (index == stack.size() && !wasStopped) {
            controller.pause();
            Activity caller = callers.get(closing);
            if (!stack.isEmpty() && stopped.remove(top())) {
                if (caller == top()) {
                    shadowOf(caller).receiveResult(requests.get(closing), shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
                }
                stack.get(stack.size() - 1).restart().resume();
            }
        }
        callers.remove(closing);
        requests.remove(closing);
        if (!wasStopped) controller.stop();
        controller.destroy();
    }

    /** Closes every screen, as the system does when the app's task is removed. */
    public void closeAll() {
        for (Activity activity : activities()) activity.finish();
        settle();
    }

    /** The user leaves the app for the phone's home screen, then comes back to it. */
    public void leaveAndReturn() {
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
        controller.pause().stop();
        waitFor(Duration.ofSeconds(1));
        controller.restart().resume();
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    public void click(int viewId) {
        click(top().findViewById(viewId));
    }

    public void click(View view) {
        view.performClick();
        settle();
    }

    /** Lets time pass on the main thread, as the user waits. */
    public void waitFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** Waits, up to ten seconds, for work on other threads to show its result. */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            settle();
            SystemClock.sleep(10);
        }
    }

    /** Touches a view with a finger: a tap, or a press held past the long-press time. */
    public void touch(View child, boolean longPress) {
        View parent = (View) child.getParent();
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        long up = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Pulls a finger down a SwipeRefreshLayout from its top, as a user pulls to refresh. */
    public void swipeDown(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 600, 0));
        // The end of the spinner's move, which a drawn frame reports and Robolectric draws none
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(view, "mCircleView"), "onAnimationEnd");
        settle();
    }

    /** Taps a view of the dialog on top, such as a confirm dialog's Continue. */
    public void clickInDialog(int viewId) {
        click(ShadowDialog.getLatestDialog().findViewById(viewId));
    }

    /** The user refuses the permissions the top screen asks for, then closes the note that follows. */
    public void denyPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    /** The system folder picker's answer: the user grants the folder at path below the storage root. */
    public void pickFolder(String path) {
        Intent picker = sentOut.get(sentOut.size() - 1);
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:" + path);
        shadowOf(top()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        settle();
    }

    public void cancelPicker() {
        shadowOf(top()).receiveResult(sentOut.get(sentOut.size() - 1), Activity.RESULT_CANCELED, null);
        settle();
    }

    public static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Writes a file under external storage with the given bytes and modification time. */
    public static File putFile(String path, String content, long modified) throws IOException {
        File file = storage(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        file.setLastModified(modified);
        return file;
    }

    /** Taps the visible view on the top screen that shows text, such as an action bar's Save. */
    public void clickText(String text) {
        for (TextView view : textViews(top().getWindow().getDecorView(), new ArrayList<>())) {
            if (text.contentEquals(view.getText())) {
                click(view);
                return;
            }
        }
        throw new AssertionError("No \"" + text + "\" on " + texts());
    }

    /** Every text a visible TextView shows on the top screen, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : textViews(top().getWindow().getDecorView(), new ArrayList<>())) {
            if (view.getText().length() > 0) texts.add(view.getText().toString());
        }
        return texts;
    }

    private static List<TextView> textViews(View view, List<TextView> found) {
        if (!view.isShown()) return found;
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
