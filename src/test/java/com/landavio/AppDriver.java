/*
 * Drives the app from text commands. start empties statics left over from an earlier run and sets
 * up device settings, the media player and the geocoder, then launches the app. Each command acts
 * on the top screen and ends in settle, which repeatedly drains the main looper and turns what
 * Robolectric recorded into screen changes. New intents become Screens or entries in others,
 * finishing activities are removed with their results delivered, and WebViews with a new load get
 * their client callbacks. After each settle, printState writes to out only what changed: screen
 * texts, new toasts, broadcasts and page scripts. The static scripts and requests lists are only
 * read and cleared by this class.
 */
package com.landavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.apkfuns.jsbridge.JsBridgeConfig;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app in Robolectric as Android does for a user: the launcher activity under whatever
 * the Application started, each activity the app starts on top (other apps' intents are listed,
 * their results given with result), results handed back to callers, and pages "loaded" in their
 * WebViews (the clients' callbacks run; the loading page's forward is followed). Script lines:
 * click ID, type ID TEXT (ID: a view's id, text or hint), call MODULE.METHOD JSON ("@name" values
 * are page functions), result REQUEST OK|CANCELED EXTRAS-JSON (for a permission request: granted
 * or not), back, home (leave the app and come back), wait MS, shot FILE.png, restart, broadcast
 * ACTION JSON, start CLASS (an intent from outside the app, as am start sends), network, link,
 * install, location (see the README).
 */
public class AppDriver {
    /** Every script the app sent to a page, in order (RecordingWebView adds them). */
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());
    /**
     * Matches a whole script of the form __JsBridge.cb("name",args). Group 1 is the name up to the
     * first quote-comma, and group 2 is everything up to the final parenthesis. For example,
     * __JsBridge.cb("done",{"code":0}) gives done and {"code":0}. DOTALL lets args span several
     * lines.
     */
    private static final Pattern CALLBACK = Pattern.compile("^__JsBridge\\.cb\\(\"(.*?)\",(.*)\\)$", Pattern.DOTALL);
    /**
     * Finds the first window.location.href="..." in loaded HTML. Backslash escapes such as \"
     * inside the quotes do not end the match, and group 1 keeps them undecoded.
     */
    private static final Pattern FORWARD = Pattern.compile("window\\.location\\.href=\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** Each activity start: the intent, the activity that asked (or null) and its request code. */
    public static final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Matched to a started intent with Intent.filterEquals in startActivities, a comparison that
     * ignores extras.
     */
    static class Request {
        final Intent intent;
        final Activity from;
        final int requestCode;

        Request(Intent intent, Activity from, int requestCode) {
            this.intent = intent;
            this.from = from;
            this.requestCode = requestCode;
        }
    }

    /** An activity of this app, or another app's screen asked for with an intent. */
    public static class Screen {
        public final Intent intent;
        /**
         * The screen whose activity gets this one's result; null for the launcher's screen.
         */
        final Screen caller;
        /**
         * Negative when no result is owed; deliver then does nothing.
         */
        final int requestCode;
        /**
         * Null until create runs. settle creates the top screen whenever it is still null, and a
         * lower screen is created only when it is revealed.
         */
        ActivityController<? extends Activity> controller;
        /**
         * For each WebView, the load object already played through its clients: a url String or
         * the loadDataWithBaseURL record. loadPages compares it by identity, so each load is
         * handled once.
         */
        final Map<WebView, Object> pages = new HashMap<>();

        Screen(Intent intent, Screen caller, int requestCode) {
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        public Activity activity() {
            return controller == null ? null : controller.get();
        }
    }

    /**
     * Null means silent: neither print nor printState writes anything.
     */
    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    /** This app's screens, bottom to top. */
    public final List<Screen> screens = new ArrayList<>();
    /** Intents for other apps, oldest first. */
    public final List<Screen> others = new ArrayList<>();
    /**
     * Number of toasts already printed, compared with ShadowToast's running total.
     */
    private int toasts;
    /**
     * Index into the application's recorded broadcasts; everything before it has been printed or
     * was sent by this driver.
     */
    private int broadcasts;
    /**
     * Index into scripts; everything before it has been printed.
     */
    private int printedScripts;
    /**
     * The last printed screen dump; an equal dump is not printed again.
     */
    private String printedScreen = "";
    /**
     * Set once System.exit was reached from app code; from then on run ignores every line.
     */
    public boolean exited;
    /** While set, pages asked for are not loaded yet (a slow network); the next settle after loads them. */
    public boolean holdPages;

    private AppDriver(PrintStream out) {
        this.out = out;
    }

    /** A fresh install started and the privacy agreement accepted: the main page. */
    public static AppDriver consented() {
        // start(null) prints nothing. consentAndUse is looked up like a script click: by id, then
        // by text or hint.
        AppDriver driver = start(null);
        driver.click("consentAndUse");
        return driver;
    }

    /** The app as the launcher starts it; MainApplication has already run. */
    public static AppDriver start(PrintStream out) {
        // checkPermission accepts everything, so the manager changes nothing but exits. checkExit
        // throws only when some frame on the stack belongs to com.landavio.demo, so exits from
        // other code go through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.landavio.demo")) {
                        throw new ExitException(status);
                    }
                }
            }
        });
        // Both lists are static and would otherwise still hold what an earlier driver in the same
        // JVM recorded.
        scripts.clear();
        requests.clear();
        newProcess();
        // a device's own settings, which Robolectric's lack; its browser; a geocoder that knows no address yet
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // Mode 0 is manual brightness, so the level of 128 set above is the one in force.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        // Registers a browser for http and https, so a VIEW intent for a web link has an activity
        // to resolve to.
        install("com.android.browser", "http", "https");
        // Empty until a location command, so any lookup before then finds no address.
        Geo.found = new ArrayList<>();
        // a device's mounted external storage and media player (Robolectric's plays only registered
        // sources, and lets a call in a wrong state pass)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every MediaPlayer data source is answered by media below.
        ShadowMediaPlayer.setMediaInfoProvider(AppDriver::media);
        // Applied to each player as it is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        AppDriver driver = new AppDriver(out);
        // launch pushes the launcher screen and settles, so the first activity is created and
        // resumed before start returns.
        driver.launch();
        return driver;
    }

    /**
     * What the device's player finds at a source: a local file or a url that answers plays for its
     * length (a WAV's from its header, else a second); else setDataSource fails, as on a device.
     */
    private static ShadowMediaPlayer.MediaInfo media(DataSource source) {
        // The source text as given to setDataSource, read by reflection. A file: uri is turned
        // into its path; any other text is used as a path directly.
        String name = ReflectionHelpers.getField(source, "dataSource");
        File file = new File(name.startsWith("file:") ? Uri.parse(name).getPath() : name);
        // The default answer: 1000 ms long, with no preparation delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        try {
            // For an http or https url, a HEAD request with 2 s timeouts decides. A status of 400
            // or above counts as missing, and a timeout is an IOException, so it fails too.
            if (name.startsWith("http")) {
                java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(name).openConnection();
                http.setConnectTimeout(2000);
                http.setReadTimeout(2000);
                http.setRequestMethod("HEAD");
                if (http.getResponseCode() >= 400) {
                    throw new FileNotFoundException(name);
                }
            } else if (!file.isFile()) {
                throw new FileNotFoundException(name);
            } else if (file.length() > 44 && name.endsWith(".wav")) {
                try (java.io.RandomAccessFile wav = new java.io.RandomAccessFile(file, "r")) {
                    // Offset 28 of a canonical WAV header holds the byte rate, stored
                    // little-endian, so the big-endian readInt is byte-reversed. For example,
                    // 88,244 bytes at 44,100 bytes per second give (88,244 - 44) * 1000 / 44,100 =
                    // 2,000 ms.
                    wav.seek(28);
                    info.duration = (int) ((file.length() - 44) * 1000 / Integer.reverseBytes(wav.readInt()));
                }
            }
        } catch (IOException e) {
            // The checked exception leaves unchanged through raise, which the compiler treats here
            // as a RuntimeException.
            return AppDriver.<RuntimeException>raise(e);
        }
        return info;
    }

    /** Throws e (an IOException) from where Java does not let it be declared. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> ShadowMediaPlayer.MediaInfo raise(Throwable e) throws T {
        // T is inferred as RuntimeException at the call, so the cast is unchecked and never fails,
        // and the original exception object is thrown. The MediaInfo return type only lets the
        // call stand in a return statement.
        throw (T) e;
    }

    /** The device's geocoder: for any position, the address of the last location line. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Shared by every Geocoder. start empties it, and location replaces it with one address.
         */
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reported present, so code that checks for a geocoder goes on to query it.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Coordinates and max are ignored; the same list object is handed out on every call.
            return found;
        }
    }

    /** A fresh install is a new process: what the app and utilcode keep in statics starts empty. */
    private static void newProcess() {
        // Each app static that would survive between drivers in one JVM is emptied here.
        com.landavio.demo.JsModule.JsBridgeModule.cacheMap.clear();
        com.landavio.demo.Utils.KuangUtil.setListener(null);
        com.landavio.demo.Utils.KuangUtil.setPageStateChangeListener(null);
        com.landavio.demo.Utils.MobPushMessageReceiver.setListener(null);
        // Android inits utilcode at process start (its UtilsFileProvider), which Robolectric creates only when used
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        // Any missing class or field ends start with an IllegalStateException rather than leaving
        // stale state behind.
        try {
            // SPUtils' preferences of the last run's app; the network receiver's listeners (it registers once);
            // the activity counts and app state listeners
            ((Map<?, ?>) field(com.blankj.utilcode.util.SPUtils.class, "SP_UTILS_MAP").get(null)).clear();
            Object receiver = field(Class.forName("com.blankj.utilcode.util.NetworkUtils$NetworkChangedReceiver$LazyHolder"), "INSTANCE").get(null);
            ((java.util.Set<?>) field(receiver.getClass(), "mListeners").get(receiver)).clear();
            Object lifecycle = field(Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl"), "INSTANCE").get(null);
            // Zero foreground activities and not in the background: the counts before any activity
            // starts.
            field(lifecycle.getClass(), "mForegroundCount").setInt(lifecycle, 0);
            field(lifecycle.getClass(), "mConfigCount").setInt(lifecycle, 0);
            field(lifecycle.getClass(), "mIsBackground").setBoolean(lifecycle, false);
            ((List<?>) field(lifecycle.getClass(), "mStatusListeners").get(lifecycle)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField sees only fields declared by that exact class, not inherited ones;
        // setAccessible opens private ones for get and set.
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** System.exit, turned into an exception so the run goes on. */
    public static class ExitException extends SecurityException {
        /**
         * Extends SecurityException because that is what checkExit throws to refuse an exit.
         * System.exit passes it on to the app's calling code, and settle catches it.
         */
        ExitException(int status) {
            super("exit " + status);
        }
    }

    private void launch() {
        // The package manager's launcher intent for this app. The screen's controller stays null
        // until settle creates it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // -1: the launcher wants no result.
        screens.add(new Screen(launcher, null, -1));
        settle();
    }

    public Activity top() {
        // Null when no screen is left or the top one has not been created yet.
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).activity();
    }

    // ---- script ----

    public void run(String line) throws Exception {
        // Blank lines and lines starting with # are skipped, as is every line after the app
        // exited.
        line = line.trim();
        if (exited || line.isEmpty() || line.startsWith("#")) {
            return;
        }
        print("> " + line);
        // Split into at most three parts: the command, its first argument and the untouched
        // remainder. For example, "type search red shoes" gives arg search and rest "red shoes".
        String[] parts = line.split("\\s+", 3);
        String arg = parts.length > 1 ? parts[1] : "";
        String rest = parts.length > 2 ? parts[2] : "";
        switch (parts[0]) {
            case "click": click(arg); break;
            case "type": type(arg, rest); break;
            // An empty JSON object when a call has no arguments.
            case "call": call(arg, rest.isEmpty() ? "{}" : rest); break;
            case "result": result(Integer.parseInt(arg), rest); break;
            case "back": back(); break;
            case "home": home(); break;
            case "wait": waitMs(Long.parseLong(arg)); break;
            case "shot": shot(arg); break;
            case "restart": restart(); break;
            case "broadcast": broadcast(arg, rest.isEmpty() ? "{}" : rest); break;
            case "start": startFromOutside(arg); break;
            case "network": network(arg); break;
            case "link": link(arg); break;
            case "install": install(arg, rest.split("\\s+")); break;
            case "location": location(arg, rest); break;
            default: throw new IllegalArgumentException("unknown command: " + parts[0]);
        }
    }

    public void click(String id) {
        View view = find(id);
        // For text with a ClickableSpan, the first span is clicked, as a tap on a link inside a
        // TextView does; otherwise the view's own click runs.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        ClickableSpan[] links = text instanceof Spanned
                ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
        if (links.length > 0) {
            links[0].onClick(view);
        } else {
            view.performClick();
        }
        // Settling after every action applies the activities it started or finished before the
        // next line runs.
        settle();
    }

    public void type(String id, String text) {
        ((EditText) find(id)).setText(text);
        settle();
    }

    /** The call that the page's script makes through prompt(), from the top page. */
    public String call(String method, String json) {
        WebView web = page();
        String message = JsBridgeConfig.getSetting().getProtocol() + "://" + method + "?"
                + json.replaceAll("\"@([^\"]*)\"", "\"[Function]$1\"");
        String[] answer = new String[1];
        // The string the bridge confirms lands in answer[0]. It stays null if nothing is confirmed
        // before call returns, settle included.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        // onJsPrompt returning false means the client did not handle the prompt.
        if (!shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", result)) {
            throw new IllegalStateException("the page's bridge did not take " + method);
        }
        settle();
        return answer[0];
    }

    /** Another app's answer to the newest request with this code. */
    public void result(int requestCode, String json) throws Exception {
        // json is "OK|CANCELED [EXTRAS-JSON]"; any first word other than OK counts as canceled.
        String[] codeAndExtras = json.split("\\s+", 2);
        int code = codeAndExtras[0].equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        Intent data = codeAndExtras.length > 1 ? intent(new JSONObject(codeAndExtras[1])) : null;
        // Searched newest first, so with two pending requests of one code the later one is
        // answered.
        for (int i = others.size() - 1; i >= 0; i--) {
            Screen other = others.get(i);
            if (other.requestCode == requestCode) {
                others.remove(i);
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(other.intent.getAction())) {
                    // the system's permission dialog: OK grants what was asked
                    String[] names = other.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    // New int arrays hold zeros and PERMISSION_GRANTED is 0, so on OK every name
                    // reads as granted without a fill.
                    int[] results = new int[names.length];
                    if (code == Activity.RESULT_OK) {
                        shadowOf(app).grantPermissions(names);
                    } else {
                        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    }
                    // Goes to the caller's onRequestPermissionsResult with the same request code,
                    // not through onActivityResult.
                    other.caller.activity().onRequestPermissionsResult(requestCode, names, results);
                } else {
                    if (data != null && data.hasExtra("output")) {
                        // a camera app: the "output" text is written to the asked-for file
                        try (java.io.OutputStream o = new FileOutputStream(com.blankj.utilcode.util.UriUtils.uri2File(
                                other.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)))) {
                            o.write(data.getStringExtra("output").getBytes());
                        }
                    }
                    // Only an OK from the unknown-sources settings screen turns on install
                    // permission.
                    if (code == Activity.RESULT_OK && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(other.intent.getAction())) {
                        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true); // the user's switch
                    }
                    deliver(other, code, data);
                }
                // Settle so that anything the result starts or finishes is applied.
                settle();
                return;
            }
        }
        throw new IllegalStateException("nothing asked for request " + requestCode);
    }

    public void back() {
        // A showing dialog whose window belongs to the top activity takes back first; otherwise
        // the activity does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && unwrap(dialog.getWindow().getDecorView()) == top()) {
                dialog.onBackPressed();
                settle();
                return;
            }
        }
        top().onBackPressed();
        settle();
    }

    /** The user leaves the app (home key) and comes back to it. */
    public void home() {
        // Uses the last screen's controller directly, so that screen must already be created.
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1).controller;
        top.pause().stop();
        // Settling between stop and restart lets work posted by onPause and onStop run while the
        // app is in the background.
        settle();
        top.restart().resume();
        settle();
    }

    /** Real time for other threads, then the app's clock moved on by the same time. */
    public void waitMs(long ms) throws InterruptedException {
        // Sleeps in slices of 1 to 20 ms and idles the main looper between them, so results posted
        // from background threads run as they arrive. For example, wait 50 sleeps about 20, 20 and
        // 10 ms.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(Math.min(20, Math.max(1, end - System.currentTimeMillis())));
            idle();
        }
        // The main looper's clock moves only here, by the full ms, so delayed messages due within
        // the wait run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    public void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        // createBitmap refuses a zero width or height, so a view that is not laid out yet gives a
        // 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        print("shot " + file);
    }

    /** A later launch: the process ends and the launcher starts the app again. */
    public void restart() {
        // Goes top first; each still-live activity is paused, stopped and destroyed.
        while (!screens.isEmpty()) {
            destroy(screens.remove(screens.size() - 1));
        }
        others.clear();
        // Application.onCreate runs again on the same object. Statics are left as they are here,
        // unlike in start.
        app.onCreate();
        launch();
    }

    /** An activity of the app started by an intent from outside it (am start). */
    public void startFromOutside(String className) {
        // NEW_TASK is the flag a start from outside an activity needs. settle finds no matching
        // request for it, so its request code is -1.
        app.startActivity(new Intent().setClassName(app, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
    }

    /** An intent that another app or the system broadcasts to this app. */
    public void broadcast(String action, String json) throws Exception {
        // The extras come from the JSON; setPackage limits delivery to this app's receivers.
        send(intent(new JSONObject(json)).setAction(action).setPackage(app.getPackageName()));
        settle();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Moving the printed index past this broadcast keeps printState from listing it as one the
        // app sent.
        broadcasts = shadowOf(app).getBroadcastIntents().size();
    }

    /** The user switches the device's connection to wifi, mobile or none; the app hears of it a second later. */
    public void network(String type) throws InterruptedException {
        // none clears the active network; wifi picks TYPE_WIFI, and any other word picks
        // TYPE_MOBILE, always connected.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type.equals("none") ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type.equals("wifi")
                ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 13 /* LTE */, true, true));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitMs(1000);
    }

    /** The user taps a link in the top page. */
    public void link(String url) {
        // Loaded in the top page unless its client takes it; loadPages then plays the load during
        // settle.
        follow(page(), url);
        settle();
    }

    /** Another app on the device; its screen shows links of these schemes. */
    public static void install(String pkg, String... schemes) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Each app is one activity named PKG.Main.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // addActivityIfNotPresent keeps an earlier install of the same package, and the filter is
        // added to that same component.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Empty scheme strings are skipped: "install PKG" with nothing after it splits an empty
        // rest into one empty string.
        for (String scheme : schemes) {
            if (!scheme.isEmpty()) {
                filter.addDataScheme(scheme);
            }
        }
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The device's position ("LAT LON ADDRESS") and the address its geocoder gives. */
    public void location(String latitude, String rest) {
        // rest is "LON ADDRESS". The address may contain spaces, and when it is missing the
        // address line is empty.
        String[] lonAndAddress = rest.split("\\s+", 2);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latitude));
        fix.setLongitude(Double.parseDouble(lonAndAddress[0]));
        // Timestamped with the current wall-clock time.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, lonAndAddress.length > 1 ? lonAndAddress[1] : "");
        // Every later geocoder query returns this one address, whatever the coordinates.
        Geo.found = List.of(address);
        settle();
    }

    // ---- what the page got ----

    /** The JSON arguments of each call the app made to the page function with this name. */
    public static List<String> callbacks(String name) {
        List<String> found = new ArrayList<>();
        // Iterating a synchronizedList must hold its lock; adds wait until the loop ends.
        synchronized (scripts) {
            for (String script : scripts) {
                Matcher m = CALLBACK.matcher(script);
                // Only whole scripts in the callback form count, and group 1 must equal name
                // exactly.
                if (m.matches() && m.group(1).equals(name)) {
                    found.add(m.group(2));
                }
            }
        }
        return found;
    }

    /** The newest call's arguments, or null. */
    public static String lastCallback(String name) {
        List<String> found = callbacks(name);
        // The newest call is the last one recorded, since scripts keeps arrival order.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    // ---- Android's part ----

    public void idle() {
        // Runs every main-looper message already due, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is due and lets Android start, finish and deliver until nothing changes. */
    public void settle() {
        try {
            // At most 100 rounds, so activities that keep starting each other cannot hang the run.
            for (int round = 0; round < 100; round++) {
                idle();
                // The non-short-circuit | makes all three steps run in every round.
                boolean changed = startActivities() | finishActivities() | loadPages();
                // A top screen with no controller, such as the launcher's after launch, is created
                // here.
                if (!screens.isEmpty() && screens.get(screens.size() - 1).controller == null) {
                    create(screens.get(screens.size() - 1));
                    changed = true;
                }
                if (!changed) {
                    break;
                }
            }
        } catch (ExitException e) {
            // An exit in any step stops the loop; exit tears down every screen, and printState
            // still reports.
            exit(e);
        }
        printState();
    }

    private boolean startActivities() {
        boolean changed = false;
        Intent intent;
        // getNextStartedActivity pops each recorded start in order until none remain.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            Request request = null;
            // Takes the first pending request with an equal intent and removes it, so one request
            // matches one start.
            for (Request r : requests) {
                if (r.intent.filterEquals(intent)) {
                    request = r;
                    break;
                }
            }
            // With no match, the remove finds nothing and the code stays -1.
            requests.remove(request);
            int requestCode = request == null ? -1 : request.requestCode;
            // CLEAR_TASK destroys every screen first, so the new one becomes the only screen.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!screens.isEmpty()) {
                    destroy(screens.remove(screens.size() - 1));
                }
            }
            // The result goes to the activity that asked; without a request, the top screen is the
            // caller.
            Screen caller = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            for (Screen s : screens) {
                if (request != null && s.activity() == request.from) {
                    caller = s;
                }
            }
            Screen screen = new Screen(intent, caller, requestCode);
            if (isOwnActivity(intent)) {
                Activity below = top();
                // The top is paused only when it is alive and not finishing; a finishing one is
                // handled by finishActivities.
                ActivityController<? extends Activity> covered = below != null && !below.isFinishing()
                        ? screens.get(screens.size() - 1).controller.pause() : null;
                screens.add(screen);
                create(screen);
                if (covered != null) {
                    covered.stop(); // as Android: once the new one shows
                }
            } else {
                // Intents for other packages or unknown components are only listed here; result
                // answers them later.
                others.add(screen);
                print((PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) ? "permission request: "
                        + String.join(" ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                        : "other app: " + describe(intent)) + (requestCode >= 0 ? " (request " + requestCode + ")" : ""));
            }
        }
        return changed;
    }

    private boolean isOwnActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        // A component in this package that the package manager does not know is treated as another
        // app's screen.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return false;
        }
        try {
            app.getPackageManager().getActivityInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private void create(Screen screen) {
        try {
            // The activity class is loaded from the component name; setup runs create, start and
            // resume and makes it visible.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen.intent.getComponent().getClassName());
            screen.controller = Robolectric.buildActivity(type, screen.intent);
            screen.controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean finishActivities() {
        boolean changed = false;
        // Walks from the top down, so removing index i leaves the lower indices valid.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.activity();
            if (activity != null && activity.isFinishing()) {
                changed = true;
                boolean wasTop = i == screens.size() - 1;
                screens.remove(i);
                // An activity may already be destroyed when it is found finishing; then only its
                // result and its removal are left to do.
                boolean live = !activity.isDestroyed();
                if (live) {
                    screen.controller.pause();
                }
                ShadowActivity shadow = shadowOf(activity);
                // The code and data the activity set with setResult, delivered before the screen
                // below resumes, as Android calls onActivityResult before onResume.
                deliver(screen, shadow.getResultCode(), shadow.getResultIntent());
                if (wasTop && !screens.isEmpty()) {
                    Screen revealed = screens.get(screens.size() - 1);
                    // A revealed screen with no activity yet is created now instead of restarted.
                    if (revealed.controller == null) {
                        create(revealed);
                    } else {
                        revealed.controller.restart().resume();
                    }
                }
                if (live) {
                    screen.controller.stop().destroy(); // as Android: once the one below shows
                }
            }
        }
        return changed;
    }

    private void deliver(Screen screen, int resultCode, Intent data) {
        // Needs a request code, a caller and a caller activity that is still alive; otherwise the
        // result is dropped.
        if (screen.requestCode >= 0 && screen.caller != null && screen.caller.activity() != null
                && !screen.caller.activity().isDestroyed()) {
            shadowOf(screen.caller.activity()).callOnActivityResult(screen.requestCode, resultCode, data);
        }
    }

    private void destroy(Screen screen) {
        // Screens never created and activities already destroyed are skipped.
        if (screen.controller != null && !screen.activity().isDestroyed()) {
            screen.controller.pause().stop().destroy();
        }
    }

    private void exit(ExitException e) {
        // The message carries the exit status, e.g. "app exited: exit 0".
        print("app exited: " + e.getMessage());
        exited = true;
        while (!screens.isEmpty()) {
            destroy(screens.remove(screens.size() - 1));
        }
    }

    /** A page load for each WebView that was asked to load something new. */
    private boolean loadPages() {
        boolean changed = false;
        // Holding leaves pages untouched, so each load is still new once holdPages is cleared.
        if (holdPages) {
            return false;
        }
        for (Screen screen : screens) {
            if (screen.activity() == null || screen.activity().isDestroyed()) {
                continue;
            }
            for (WebView web : pageViews(screen.activity())) {
                ShadowWebView shadow = shadowOf(web);
                // Loaded data counts only while no url has been loaded at all; once loadUrl ran,
                // the latest url wins.
                Object load = shadow.getLastLoadDataWithBaseURL() != null && shadow.getLastLoadedUrl() == null
                        ? shadow.getLastLoadDataWithBaseURL() : shadow.getLastLoadedUrl();
                if (load == null || load == screen.pages.get(web)) {
                    continue;
                }
                screen.pages.put(web, load);
                changed = true;
                // For loaded data, the callbacks get its base url.
                String url = load instanceof String ? (String) load : shadow.getLastLoadDataWithBaseURL().baseUrl;
                if (shadow.getWebViewClient() != null) {
                    // Callbacks run in the order a device gives them: started, progress 100,
                    // finished.
                    shadow.getWebViewClient().onPageStarted(web, url, null);
                }
                if (shadow.getWebChromeClient() != null) {
                    shadow.getWebChromeClient().onProgressChanged(web, 100);
                }
                if (shadow.getWebViewClient() != null) {
                    shadow.getWebViewClient().onPageFinished(web, url);
                }
                // Only loaded HTML is scanned for a forward; a url load never is.
                Matcher forward = load instanceof String ? null : FORWARD.matcher(shadow.getLastLoadDataWithBaseURL().data);
                if (forward != null && forward.find()) {
                    String target = forward.group(1);
                    for (Matcher u = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(target); u.find(); u = u.pattern().matcher(target)) {
                        target = target.replace(u.group(), String.valueOf((char) Integer.parseInt(u.group(1), 16)));
                    }
                    // The forward goes through follow like a tap, so the client may take it; a new
                    // load is played in a later round.
                    follow(web, target);
                }
            }
        }
        return changed;
    }

    /** A link the page's client does not take loads in the page. */
    private static void follow(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // shouldOverrideUrlLoading returning true means the client handled the url and the WebView
        // loads nothing.
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
    }

    // ---- looking at the screen ----

    /** The WebView of the top page: a dialog's (the live control page) before the activity's. */
    public WebView page() {
        List<WebView> found = pageViews(top());
        // Throws IndexOutOfBoundsException when the top screen shows no WebView.
        return found.get(found.size() - 1);
    }

    private static Activity unwrap(View view) {
        android.content.Context context = view.getContext();
        // Dialog and view contexts may wrap the activity, for example in a ContextThemeWrapper.
        // Base contexts are followed until an Activity or a non-wrapper is reached.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The activity's WebViews and those of its showing dialogs (the live control page). */
    private static List<WebView> pageViews(Activity activity) {
        List<WebView> found = webViews(activity);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            List<WebView> inDialog = new ArrayList<>();
            if (dialog.isShowing() && dialog.getWindow() != null) {
                collect(dialog.getWindow().getDecorView(), WebView.class, inDialog);
            }
            // A showing dialog counts only for the activity its views belong to, so pages in
            // another screen's dialog are left out.
            inDialog.removeIf(web -> unwrap(web) != activity);
            found.addAll(inDialog);
        }
        return found;
    }

    private static List<WebView> webViews(Activity activity) {
        List<WebView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), WebView.class, found);
        return found;
    }

    /**
     * Depth-first with parents before children, so found keeps layout order.
     */
    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // WebView is a ViewGroup, but its inner views are not searched.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    public View find(String id) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // Each dialog is inserted at the front, so the dialog shown last is searched first
                // and the activity last.
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        roots.add(top().getWindow().getDecorView());
        for (String pkg : new String[]{app.getPackageName(), "android"}) {
            // Looked up as a resource in this app first, then in android's; getIdentifier gives 0
            // when there is no such id.
            int res = app.getResources().getIdentifier(id, "id", pkg);
            for (View root : roots) {
                View view = res == 0 ? null : root.findViewById(res);
                if (view != null) {
                    return view;
                }
            }
        }
        // Then any TextView, in the same root order, whose text or hint equals id exactly.
        for (View root : roots) {
            List<TextView> texts = new ArrayList<>();
            collect(root, TextView.class, texts);
            for (TextView text : texts) {
                if (id.contentEquals(text.getText()) || id.contentEquals(String.valueOf(text.getHint()))) {
                    return text;
                }
            }
        }
        throw new IllegalArgumentException("no view " + id + " on " + top());
    }

    private void printState() {
        if (out == null) {
            return;
        }
        StringBuilder state = new StringBuilder();
        Activity top = top();
        // The dump lists the top activity's visible texts and pages, then each showing dialog's.
        // Dialogs are left out when no screen is up.
        if (top != null) {
            state.append("screen ").append(top.getClass().getSimpleName()).append('\n');
            texts(top.getWindow().getDecorView(), state);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (top != null && dialog.isShowing()) {
                state.append("dialog\n");
                texts(dialog.getWindow().getDecorView(), state);
            }
        }
        // Printed only when the dump differs from the last one, so repeated settles stay quiet.
        if (!state.toString().equals(printedScreen)) {
            printedScreen = state.toString();
            out.print(printedScreen);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            StringBuilder text = new StringBuilder();
            if (toast.getView() != null) {
                texts(toast.getView(), text);
            }
            // A toast's text as set, or else the texts in its custom view.
            print("toast " + (ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast() : text.toString().trim()));
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Every broadcast recorded since the last print, including those the app sends.
        for (; broadcasts < sent.size(); broadcasts++) {
            print("broadcast: " + describe(sent.get(broadcasts)));
        }
        synchronized (scripts) {
            for (; printedScripts < scripts.size(); printedScripts++) {
                String script = scripts.get(printedScripts);
                Matcher m = CALLBACK.matcher(script);
                // Callbacks print as name and arguments; any other script is cut to 200
                // characters.
                print(m.matches() ? "callback " + m.group(1) + " " + m.group(2)
                        : "page script " + (script.length() > 200 ? script.substring(0, 200) + "..." : script));
            }
        }
    }

    private void texts(View view, StringBuilder state) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no id (NO_ID is -1) print no name.
        String id = view.getId() > 0 ? name(view.getId()) + ": " : "";
        if (view instanceof WebView) {
            state.append("  ").append(id).append("page ").append(((WebView) view).getUrl()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            state.append("  ").append(id).append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), state);
            }
        }
    }

    private String name(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return String.valueOf(id);
        }
    }

    private static String describe(Intent intent) {
        // String.valueOf turns a missing action into "null".
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getComponent() != null) {
            text.append(' ').append(intent.getComponent().getClassName());
        }
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(' ').append(intent.getType());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                // An Intent extra, such as a chooser's target, is described in brackets.
                text.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return text.toString();
    }

    /** Extras from JSON: "uri" sets the data, "media" an array of picked files for PictureSelector, "output" a camera's file content. */
    private static Intent intent(JSONObject extras) throws Exception {
        Intent intent = new Intent();
        // media builds the picker's result intent from file paths, and that intent then takes the
        // other extras.
        if (extras.has("media")) {
            List<LocalMedia> media = new ArrayList<>();
            JSONArray paths = extras.getJSONArray("media");
            for (int i = 0; i < paths.length(); i++) {
                // what the picker reads from the file: type, size and an image's width and height
                File file = new File(paths.getString(i));
                LocalMedia item = new LocalMedia();
                item.setPath(file.getPath());
                item.setRealPath(file.getPath());
                // The MIME type is guessed from the file name, so photo.jpg gives image/jpeg.
                item.setMimeType(java.net.URLConnection.guessContentTypeFromName(file.getName()));
                item.setSize(file.length());
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // For images, only the size is read, not the pixels.
                bounds.inJustDecodeBounds = true;
                if (item.getMimeType().startsWith("image")) {
                    BitmapFactory.decodeFile(file.getPath(), bounds);
                }
                item.setWidth(bounds.outWidth);
                item.setHeight(bounds.outHeight);
                media.add(item);
            }
            intent = PictureSelector.putIntentResult(media);
        }
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            // uri sets the data, and arrays other than media become string lists. Ints and
            // booleans keep their type; other values, such as longs, doubles or nested objects,
            // are put as their text.
            if (key.equals("uri")) {
                intent.setData(Uri.parse((String) value));
            } else if (value instanceof JSONArray && !key.equals("media")) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(((JSONArray) value).getString(i));
                }
                intent.putStringArrayListExtra(key, list);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (!key.equals("media")) {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        return intent;
    }

    private void print(String line) {
        if (out != null) {
            out.println(line);
        }
    }
}
