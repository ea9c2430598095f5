/*
 * Checks the app's start-up, the home screen's tabs and notice badge, and what survives a
 * simulated restart. Each test drives real activities through the base class's helpers (startApp,
 * logIn, click, leave, comeBack, waitUntil) and reads results from views and from DataCenter's
 * singleton. DataCenter, Config and the HTTP client are shared across the app, so restart() has to
 * clear the in-memory parts before the next startApp(). Only storage is meant to carry state from
 * one start to the next.
 */
package com.android.moneymiao.fortunecat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.UI.Discover.DiscoverAty;
import com.android.moneymiao.fortunecat.UI.HomeAty;
import com.android.moneymiao.fortunecat.UI.Login.LoginAty;
import com.android.moneymiao.fortunecat.UI.Mine.MineAty;
import com.android.moneymiao.fortunecat.UI.Mine.Setting.SettingActivity;
import com.android.moneymiao.fortunecat.UI.Optional.OptionalAty;
import com.android.moneymiao.fortunecat.UI.Web.StockWebAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.android.moneymiao.fortunecat.Util.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start, home tabs and badge, and remembered state. */
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallStartsOnLoginWithStockInfosFetched() {
        // Zeroed first so that the later check proves start-up set the density, not an earlier
        // test.
        Config.DENSITY = 0;
        Activity first = startApp();
        assertTrue(first instanceof LoginAty);
        assertEquals("LaunchAty", first.getIntent().getStringExtra("fromAty"));
        assertTrue(Config.DENSITY > 0);
        // Proves the stock list was fetched during start-up: code 600000 already resolves to its
        // name without any screen asking for it.
        assertEquals("浦发银行", DataCenter.sharedInstance().getStockInfoByStockCode("600000").getName());
        // On a fresh install no login info is stored, so the load reports false.
        assertFalse(DataCenter.sharedInstance().loadLoadInfo(first));
    }

    @Test
    public void homeTabsSwitchAndBadgeCountsNoticesPastTheOffset() {
        createUser("13800000001", "secret1", false);
        // Snapshot taken before logging in, so that the later set difference holds only timers
        // started by this home screen.
        Set<Thread> timersBefore = timerThreads();
        HomeAty home = logIn("13800000001", "secret1");
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof DiscoverAty);
        click(home, R.id.home_tab_optional);
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof OptionalAty);
        assertTrue(home.findViewById(R.id.home_tab_optional).isSelected());
        click(home, R.id.home_tab_mine);
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof MineAty);

        View badge = home.findViewById(R.id.message_sys_tv_home);
        // The badge is filled in asynchronously once the notices arrive; this user's server holds
        // three of them.
        waitUntil("the notice badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", text(home, R.id.message_sys_tv_home));

        // commit() writes the offset synchronously, so it is stored before the screen resumes. The
        // badge shows notices past the offset, 3 − 3 = 0, so it must hide.
        home.getSharedPreferences("sysMes", Context.MODE_PRIVATE).edit().putInt("sysMesOffset", 3).commit();
        leave(home);
        comeBack(home);
        waitUntil("the badge to hide", () -> badge.getVisibility() == View.GONE);

        // the notice timer ends with the screen
        Set<Thread> started = timerThreads();
        // Removing the earlier timers leaves those created since login; at least one must exist,
        // or the stop check below would pass vacuously.
        started.removeAll(timersBefore);
        assertFalse(started.isEmpty());
        destroy(home);
        // Destroying the home screen has to cancel its timers; otherwise their threads would
        // outlive it.
        waitUntil("the timers to stop", () -> started.stream().noneMatch(Thread::isAlive));
    }

    /**
     * java.util.Timer names its threads "Timer-" followed by a counter, so this prefix picks out
     * every Timer thread in the JVM.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) {
                timers.add(t);
            }
        }
        return timers;
    }

    @Test
    public void loginFollowAndLogoutSurviveARestart() {
        createUser("13800000002", "secret2", false);
        HomeAty home = logIn("13800000002", "secret2");
        // Lets the home screen's start-up requests finish before another screen is opened on top
        // of it.
        settle();
        StockWebAty stock = open(StockWebAty.class, stockIntent(StockWebAty.class, "招商银行", "600036"));
        // The right-hand button on the stock page follows the stock; settle() lets that request
        // complete before the screen is left.
        click(stock, R.id.btn_right);
        settle();
        leave(stock);

        restart();
        assertTrue(startApp() instanceof HomeAty);
        assertTrue(DataCenter.sharedInstance().isUserLogin());
        // The followed code is read back from the stored session and server after the restart, not
        // from memory.
        assertEquals("600036", DataCenter.sharedInstance().getFocusStockList().get(0).getCode());
        final String[] followed = new String[1];
        // A raw request through the app's own client; a reply only arrives if the stored session
        // is still accepted after the fresh client was installed.
        new NetworkUtil(RuntimeEnvironment.getApplication()).get(Config.substocksRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                followed[0] = successStr;
            }
        });
        waitUntil("the session to be accepted", () -> followed[0] != null);
        // The server's followed list still contains the stock, so the follow was saved on the
        // server side as well.
        assertTrue(followed[0].contains("600036"));

        SettingActivity setting = open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        click(setting, R.id.btn_unLogin);
        // Logout completes asynchronously, so the test waits for DataCenter to report no user
        // before leaving.
        waitUntil("the logout", () -> !DataCenter.sharedInstance().isUserLogin());
        leave(setting);

        restart();
        assertTrue(startApp() instanceof LoginAty);
        // After logout and a restart, nothing of the previous user's followed stocks is left in
        // memory.
        assertTrue(DataCenter.sharedInstance().getFocusStockList().isEmpty());
    }

    /** A new process: nothing in memory, the same storage. */
    private static void restart() {
        // Clearing the user and followed list mimics an empty process; the new OkHttpClient
        // carries none of the old client's state, so any session must come from storage.
        DataCenter.sharedInstance().setUser(null);
        DataCenter.sharedInstance().setFocusStockList(null);
        OkHttpUtils.initClient(new OkHttpClient());
    }
}
