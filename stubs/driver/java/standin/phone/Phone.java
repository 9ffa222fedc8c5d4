package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.service.notification.StatusBarNotification;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
    /** Whether the user left the app (home): the activity in front is stopped. */
    private boolean home;
    /** Toasts already reported. */
    private int toasts;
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
    @SuppressWarnings("unchecked")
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
        // The process lifecycle starts afresh. Its owner is static, so Robolectric keeps its counts
        // and the observers of earlier runs' Applications; the newest is the running app's own.
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        field(ProcessLifecycleOwner.class, "mStartedCounter").setInt(owner, 0);
        field(ProcessLifecycleOwner.class, "mResumedCounter").setInt(owner, 0);
        field(ProcessLifecycleOwner.class, "mPauseSent").setBoolean(owner, true);
        field(ProcessLifecycleOwner.class, "mStopSent").setBoolean(owner, true);
        LifecycleRegistry registry = (LifecycleRegistry) owner.getLifecycle();
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
        List<LifecycleObserver> observers = new ArrayList<>();
        for (Map.Entry<LifecycleObserver, ?> entry : (Iterable<Map.Entry<LifecycleObserver, ?>>) field(LifecycleRegistry.class, "mObserverMap").get(registry)) {
            observers.add(entry.getKey());
        }
        for (int i = 0; i < observers.size() - 1; i++) {
            registry.removeObserver(observers.get(i));
        }
        if (!observers.isEmpty()) {
            renew(observers.get(observers.size() - 1));
        }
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
        if (!stack.isEmpty() && !home) {
            top().pause().stop();
        }
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).destroy();
        }
        home = false;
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
                    if (i == stack.size() - 1 && !home) {
                        top().pause().newIntent(intent).resume();
                        return;
                    }
                    if (i < stack.size() - 1 && !home) {
                        top().pause().stop();
                    }
                    while (stack.size() > i + 1) {
                        stack.remove(stack.size() - 1).destroy();
                    }
                    home = false;
                    top().newIntent(intent).restart().resume();
                    return;
                }
            }
            boolean below = !stack.isEmpty() && !home;
            if (below) {
                top().pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            if (below) {
                top().stop();
            }
            home = false;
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
        // Activities that finished leave the stack: one below the front (already stopped) is only
        // destroyed; the one in front pauses, the one below it comes to the front, then it stops.
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
            }
        }
        if (!stack.isEmpty() && activity().isFinishing()) {
            ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
            if (!home) {
                gone.pause();
                if (!stack.isEmpty()) {
                    top().restart().resume();
                }
                gone.stop();
            }
            gone.destroy();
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

    /**
     * Finds a shown view by its id name or, failing that, by its text; "ID#N" is the N-th shown view
     * with that id name or text (from 0; -1 is the last).
     */
    public View find(String idOrText) {
        Matcher nth = Pattern.compile("(.+)#(-?\\d+)").matcher(idOrText);
        String key = nth.matches() ? nth.group(1) : idOrText;
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(key, "id", "android");
        }
        List<View> hits = new ArrayList<>();
        collect(root(), id, key, hits);
        if (hits.isEmpty()) {
            collect(root(), 0, key, hits);
        }
        int n = nth.matches() ? Integer.parseInt(nth.group(2)) : 0;
        if (n >= hits.size() || n < -hits.size()) {
            throw new IllegalArgumentException("no view shows \"" + idOrText + "\"\n" + screen());
        }
        return hits.get(n < 0 ? hits.size() + n : n);
    }

    /** Collects the shown views with the id, or (id 0) the shown texts that read text. */
    private void collect(View view, int id, String text, List<View> hits) {
        if (!view.isShown()) {
            return;
        }
        if (id != 0 ? view.getId() == id
                : view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            hits.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, text, hits);
            }
        }
    }

    /** The first shown view of that class. */
    private <T extends View> T shown(View view, Class<T> cls) {
        if (!view.isShown()) {
            return null;
        }
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = shown(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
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

    /** The user leaves the app: the activity in front pauses and stops, the app is in the background. */
    public Phone home() {
        if (!home) {
            top().pause().stop();
            home = true;
        }
        return settle();
    }

    /** The user comes back to the app: the activity in front restarts and resumes. */
    public Phone open() {
        if (home) {
            home = false;
            top().restart().resume();
        }
        return settle();
    }

    /**
     * Scrolls the shown list or scroll view with that id name, as a swipe does: to row N, or
     * (row -1) to its end.
     */
    public Phone scroll(String id, int row) {
        View view = find(id);
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.smoothScrollToPosition(row < 0 ? list.getAdapter().getItemCount() - 1 : row);
        } else {
            ViewGroup content = (ViewGroup) ((ViewGroup) view).getChildAt(0);
            view.scrollTo(0, row < 0 ? content.getHeight() : content.getChildAt(row).getTop());
        }
        return waitMs(1000);
    }

    /** A pull on the shown list: the layout spins and hands it to its refresh listener. */
    public Phone pull() {
        SwipeRefreshLayout layout = shown(root(), SwipeRefreshLayout.class);
        try {
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener").get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    /**
     * The system picker that the app opened last answers with that file, as a document provider
     * would: a content URI whose name and size can be queried.
     */
    public Phone pick(String path) {
        Intent request = null;
        for (Intent intent : started) {
            Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            if (inner != null && Intent.ACTION_GET_CONTENT.equals(inner.getAction()) || Intent.ACTION_OPEN_DOCUMENT.equals(inner.getAction())) {
                request = intent;
            }
        }
        if (request == null) {
            throw new IllegalStateException("no picker is open");
        }
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        Uri uri = new Uri.Builder().scheme("content").authority(Documents.AUTHORITY).path(new File(path).getAbsolutePath()).build();
        shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        return settle();
    }

    /** The documents that the picker hands out: files of this machine, with name and size. */
    public static class Documents extends ContentProvider {
        static final String AUTHORITY = "standin.documents";

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = new File(uri.getPath());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The items of the popup menu that shows, if one does. */
    private ListView popupItems() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView() instanceof ListView ? (ListView) popup.getContentView() : null;
    }

    /** Taps the item with that text in the popup menu that shows. */
    public Phone menu(String text) {
        ListView items = popupItems();
        for (int i = 0; items != null && i < items.getCount(); i++) {
            if (String.valueOf(((MenuItem) items.getItemAtPosition(i)).getTitle()).equals(text)) {
                items.performItemClick(null, i, 0);
                return settle();
            }
        }
        throw new IllegalArgumentException("no menu item \"" + text + "\"\n" + screen());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the newest notification that the app posted; an auto-cancel one goes. */
    public Phone notification() {
        StatusBarNotification newest = null;
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            if (newest == null || posted.getPostTime() >= newest.getPostTime()) {
                newest = posted;
            }
        }
        if (newest == null) {
            throw new IllegalStateException("no notification");
        }
        if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            notifications().cancel(newest.getTag(), newest.getId());
        }
        try {
            newest.getNotification().contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    /** Hands the app a new push token, as Firebase does. */
    public Phone token(String token) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(token);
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
        ListView items = popupItems();
        for (int i = 0; items != null && i < items.getCount(); i++) {
            out.append("  (menu) ").append(((MenuItem) items.getItemAtPosition(i)).getTitle()).append('\n');
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            out.append("  (toast) ").append((String) ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text")).append('\n');
        }
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            out.append("  (notification) ").append(posted.getNotification().getChannelId()).append(": ")
                    .append(extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
                    .append(extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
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
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            ShadowWebView.LoadDataWithBaseURL html = web.getLastLoadDataWithBaseURL();
            String data = web.getLastLoadedUrl() != null ? web.getLastLoadedUrl() + " " + web.getLastAdditionalHttpHeaders()
                    : html != null ? html.data : web.getLastLoadData() != null ? web.getLastLoadData().data : "";
            data = data.replaceAll("\\s+", " ").trim();
            if (!data.isEmpty()) {
                out.append(indent).append(name.isEmpty() ? "-" : name).append(" (web): ")
                        .append(data, 0, Math.min(100, data.length())).append('\n');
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
