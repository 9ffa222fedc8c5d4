package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import androidx.core.content.FileProvider;

import app.repository.MenuRepository;
import app.session.SessionManager;
import app.ui.AppConstants;
import app.ui.LogFileManager;
import app.util.GeneralUtils;
import app.util.PreferenceHelper;
import at.evterel.br.AppApplication;
import at.evterel.br.gcm.MyFirebaseMessagingService;
import standin.backend.BackendServer;

/**
 * Stand-in for the phone (no device here): runs the app under Robolectric as a phone would. It
 * boots the manifest's launcher activity, starts each activity the app starts, runs the main
 * looper alongside real time (network answers come from OkHttp's threads), taps, types, presses
 * back, delivers push messages through MyFirebaseMessagingService, and tells what the screen shows.
 * Intents for other apps (browser, dialer, mail, pickers) are recorded, not run.
 */
public class Phone {
    private static BackendServer backend;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Every intent the app started, in order; app activities among them are started too. */
    public final List<Intent> started = new ArrayList<>();

    /**
     * Like a phone starting the app: a fresh process (see newProcess) and the manifest's content
     * providers (Firebase's start-up among them).
     */
    @SuppressWarnings("unchecked")
    public Phone() {
        try {
            newProcess(app);
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric gives each run a new Application but keeps the app's static state in its JVM; a
     * phone would start a new process. So what the app holds in memory goes (its singletons get a
     * new instance's fields, keeping the Application they were given), what it stored stays.
     */
    private static void newProcess(Application app) throws ReflectiveOperationException {
        field(PreferenceHelper.class, "preferences").set(null, null);
        field(GeneralUtils.class, "lastClickTime").setLong(null, 0);
        field(EventBus.class, "defaultInstance").set(null, null);
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        renew(SessionManager.getInstance());
        renew(MenuRepository.getInstance());
        renew(LogFileManager.getInstance());
        AppConstants.isDebugMode = false;
        AppConstants.customCss = "";
        AppConstants.customScript = "";
        LogFileManager.getInstance().init((AppApplication) app);
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void renew(Object kept) throws ReflectiveOperationException {
        Constructor<?> constructor = kept.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : kept.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && field.getType() != AppApplication.class) {
                field.setAccessible(true);
                field.set(kept, field.get(fresh));
            }
        }
    }

    /** Starts the backend stand-in once per JVM on the port that backend.url names. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            String url = System.getProperty("backend.url", "http://127.0.0.1:8765/");
            try {
                backend = BackendServer.start(java.net.URI.create(url).getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("backend.url", backend.baseUrl());
        }
        return backend;
    }

    /** Starts the launcher activity of the manifest. */
    public Phone launch() {
        backend();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        start(main.setComponent(new ComponentName(info.packageName, info.name)));
        return settle();
    }

    /** Closes every activity and starts the app in a new process; stored state (preferences, files) stays. */
    public Phone restart() {
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        try {
            newProcess(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return launch();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            boolean reuse = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            for (int i = stack.size() - 1; reuse && i >= 0; i--) {
                if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) {
                    // An instance is there already: what stands above it closes, and it gets the intent.
                    if (i == stack.size() - 1) {
                        top().pause().newIntent(intent).resume();
                        return;
                    }
                    while (stack.size() > i + 1) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    top().newIntent(intent).restart().resume();
                    return;
                }
            }
            if (!stack.isEmpty()) {
                top().pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            if (!stack.isEmpty()) {
                top().stop();
            }
            stack.add(controller);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity in front. */
    public Activity activity() {
        return top().get();
    }

    /** Runs the main looper for the given time, in real time too, then follows the app's intents. */
    public Phone waitMs(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return this;
    }

    private Phone settle() {
        return waitMs(300);
    }

    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(next);
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                start(next);
            }
        }
        // Activities that finished leave the stack; the one below comes to the front.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> gone = stack.remove(i);
                gone.pause().stop().destroy();
                if (i == stack.size() && !stack.isEmpty()) {
                    top().restart().resume();
                }
            }
        }
        if (stack.isEmpty()) {
            throw new IllegalStateException("the app closed");
        }
    }

    /** The dialog in front, if one shows. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
    }

    /** Finds a shown view by its id name or, failing that, by its text. */
    public View find(String idOrText) {
        View root = root();
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idOrText, "id", "android");
        }
        View view = id != 0 ? root.findViewById(id) : null;
        if (view != null && view.isShown()) {
            return view;
        }
        List<View> hits = new ArrayList<>();
        collect(root, idOrText, hits);
        if (hits.isEmpty()) {
            throw new IllegalArgumentException("no view shows \"" + idOrText + "\"\n" + screen());
        }
        return hits.get(0);
    }

    private void collect(View view, String text, List<View> hits) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            hits.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, hits);
            }
        }
    }

    /** Taps a view found by id name or text: the view itself, or the nearest parent that takes clicks. */
    public Phone tap(String idOrText) {
        View view = find(idOrText);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return settle();
    }

    /** Types text into a field found by id name, replacing what it held. */
    public Phone type(String id, String text) {
        ((EditText) find(id)).setText(text);
        return settle();
    }

    /** Presses the back key. */
    public Phone back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            activity().onBackPressed();
        }
        return settle();
    }

    /** Delivers a push message (its data map, and a notification part when title or body is given). */
    public Phone push(Map<String, String> data, String notificationTitle, String notificationBody) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        if (notificationTitle != null || notificationBody != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", notificationTitle);
            bundle.putString("gcm.n.body", notificationBody);
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        return settle();
    }

    /** What the screen shows: the visible text of each view, with its id name. */
    public String screen() {
        StringBuilder out = new StringBuilder("[" + activity().getClass().getSimpleName()
                + (dialog() != null ? " + dialog" : "") + "]\n");
        describe(activity().getWindow().getDecorView(), out, "  ");
        if (dialog() != null) {
            describe(dialog().getWindow().getDecorView(), out, "  (dialog) ");
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out, String indent) {
        if (!view.isShown()) {
            return;
        }
        String name = "";
        if (view.getId() != View.NO_ID) {
            try {
                name = app.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name = "";
            }
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0 || !name.isEmpty()) {
                out.append(indent).append(name.isEmpty() ? "-" : name).append(": ").append(text.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, indent);
            }
        }
    }

    /** Writes a PNG of the screen (needs Robolectric's native graphics). */
    public File screenshot(File file) {
        View root = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
