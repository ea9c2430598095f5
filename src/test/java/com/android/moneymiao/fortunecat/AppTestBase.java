package com.android.moneymiao.fortunecat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.UI.HomeAty;
import com.android.moneymiao.fortunecat.UI.LaunchAty;
import com.android.moneymiao.fortunecat.UI.Login.LoginAty;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.android.moneymiao.fortunecat.Util.NetworkUtil;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import okhttp3.FormBody;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/**
 * Starts the stand-in server on a free loopback port, points Config at it, and drives the app's
 * screens: started from LaunchAty, each next screen is built from the intent the last one sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;

    @Before
    public void startServer() {
        server = new StandInServer(java.time.Clock.systemDefaultZone());
        Config.baseUrl = "http://127.0.0.1:" + server.start(0);
        Config.SINASTOCKURL = Config.baseUrl + "/hq/list=";
    }

    /** Ends the screens the test showed, so that no timer of theirs asks the next test's servers. */
    @After
    public void stopServer() {
        for (ActivityController<? extends Activity> c : shown) {
            if (!c.get().isDestroyed()) {
                c.close();
            }
        }
        shown.clear();
        server.stop();
        for (HttpServer s : own) {
            s.stop(0);
        }
    }

    private final List<HttpServer> own = new ArrayList<>();

    /**
     * Starts a server of the test's own on a free loopback port, for replies the stand-in never
     * gives, and returns its base URL: reply maps each request's path to the body, or to null for a
     * 404, and may hold its reply back (see await) without keeping the others waiting. Stopped
     * after the test.
     */
    protected String serve(Function<String, String> reply) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/", ex -> {
                String body = reply.apply(ex.getRequestURI().getPath());
                byte[] out = body == null ? new byte[0] : body.getBytes(UTF_8);
                ex.sendResponseHeaders(body == null ? 404 : 200, out.length == 0 ? -1 : out.length);
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(out);
                }
            });
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            own.add(s);
            return "http://127.0.0.1:" + s.getAddress().getPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** In a reply of serve: holds it back until the test counts the latch down (10 s at most). */
    protected static void await(CountDownLatch go) {
        try {
            go.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Counted in rounds: the sandbox's clock only moves when the looper is idled.
        for (int round = 0; round < 1000; round++) {
            if (condition.getAsBoolean()) {
                return;
            }
            step();
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets pending main-thread work and replies already on their way run. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            step();
        }
    }

    /** Waits until the app has no request out and no reply waiting. */
    protected static void waitForReplies() {
        Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitUntil("no request out", () -> d.runningCallsCount() + d.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Gives the network 10 ms, then moves the main looper on by as much. */
    private static void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Waits until one of the shown screens, or one of the given ones (a tab's screen), starts
     * cls, and returns the intent it sent.
     */
    protected static Intent expectStarted(Class<? extends Activity> cls, Activity... from) {
        List<Activity> senders = new ArrayList<>(Arrays.asList(from));
        final Intent[] found = new Intent[1];
        waitUntil("start of " + cls.getSimpleName(), () -> {
            for (ActivityController<? extends Activity> c : shown) {
                senders.add(c.get());
            }
            for (Activity a : senders) {
                Intent i;
                while ((i = shadowOf(a).getNextStartedActivity()) != null) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                        found[0] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    private static final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    /** Builds and shows the activity that the intent names, as the system would. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shown.add(controller);
        return controller.get();
    }

    /** Moves the shown screen a through the lifecycle steps, as the system would. */
    private static void drive(Activity a, Consumer<ActivityController<? extends Activity>> steps) {
        for (ActivityController<? extends Activity> c : shown) {
            if (c.get() == a) {
                steps.accept(c);
            }
        }
    }

    /** Takes the screen out of the front, as the system does when it finishes or is covered. */
    protected static void leave(Activity a) {
        drive(a, c -> c.pause().stop());
    }

    /** Pauses a screen and resumes it without stopping it, as a dialog-style screen over it does. */
    protected static void coverAndUncover(Activity a) {
        drive(a, c -> c.pause().resume());
    }

    /** Brings a screen that was left back to the front. */
    protected static void comeBack(Activity a) {
        drive(a, c -> c.restart().resume());
    }

    /** Ends a screen for good, as the system does once it is finished or recreated. */
    protected static void destroy(Activity a) {
        drive(a, c -> c.pause().stop().destroy());
    }

    /** Waits until a shown screen (or one of from) starts cls, then opens it. */
    protected static <T extends Activity> T follow(Class<T> cls, Activity... from) {
        return open(cls, expectStarted(cls, from));
    }

    /** Starts the app from its launcher and opens the screen it leads to. */
    protected static Activity startApp() {
        Activity launch = Robolectric.buildActivity(LaunchAty.class).setup().get();
        waitUntil("the launcher to finish", launch::isFinishing);
        Intent next = shadowOf(launch).getNextStartedActivity();
        try {
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app logged out, signs in on its login screen and opens the home screen. */
    protected static HomeAty logIn(String phone, String password) {
        LoginAty login = (LoginAty) startApp();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        HomeAty home = follow(HomeAty.class);
        leave(login);
        return home;
    }

    /** The activity shown in HomeAty's current tab. */
    protected static Activity currentTab(HomeAty home, String tag) {
        home.getTabHost().setCurrentTabByTag(tag);
        settle();
        return home.getLocalActivityManager().getCurrentActivity();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap at (x, y) in the view, as the touch screen hands it on. */
    protected static void tap(View v, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The verify code that the stand-in "sent" to the phone (its log stands in for the SMS). */
    protected String smsCode(String phone) {
        List<String> log = server.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("SMS to " + phone + ":")) {
                String line = log.get(i).trim();
                return line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        throw new AssertionError("no SMS to " + phone + " in " + log);
    }

    // ---- a second client, outside the app, for setting up the server's side of a test ----

    private final List<Cookie> outsideCookies = new ArrayList<>();
    private final OkHttpClient outside = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            for (Cookie c : cookies) {
                outsideCookies.removeIf(old -> old.name().equals(c.name()));
                outsideCookies.add(c);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return outsideCookies;
        }
    }).build();

    /** Posts a form to the stand-in as another client and returns the reply's message. */
    protected String serverPost(String route, String... keyValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(Config.baseUrl + route).post(form.build());
        for (Cookie c : outsideCookies) {
            if (c.name().equals("csrftoken")) {
                request.header("X-CSRFToken", c.value());
            }
        }
        try (okhttp3.Response r = outside.newCall(request.build()).execute()) {
            Map<String, Object> reply = JSON.parseObject(r.body().string());
            return String.valueOf(reply.get("message"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends a request through the app's own NetworkUtil (its client and session), waits for it
     * and returns the reply's message (setup that the screens would otherwise send).
     */
    protected static String appCall(String method, boolean csrf, String route, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        final String[] reply = new String[1];
        new NetworkUtil(RuntimeEnvironment.getApplication()).request(method, route, params, null, csrf, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                reply[0] = successStr;
            }
        });
        waitUntil("the reply of " + route, () -> reply[0] != null);
        return reply[0];
    }

    protected static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String rowText(AbsListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The intent that opens a stock's screen of the given class, as the lists send it. */
    protected static Intent stockIntent(Class<? extends Activity> cls, String name, String code) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("stockName", name).putExtra("stockCode", code);
    }

    /** Creates a user on the stand-in, optionally verified, as another client would. */
    protected void createUser(String phone, String password, boolean verified) {
        serverPost(Config.signupRoute, "phone", phone, "signin_passwd", password, "nick_name", phone, "refer_phone", "");
        if (verified) {
            serverPost(Config.getVerifyCodeRoute, "phone", phone, "is_signup", "0");
            serverPost(Config.checkVerifyCodeRoute, "verify_code", smsCode(phone));
            serverPost(Config.setVerifyRoute, "refer_phone", phone);
        }
    }
}
