/*
 * Drives the discover, guide and message screens end to end under Robolectric against the test
 * server the base class exposes as server. Each test creates users or server state, opens a
 * screen, waits for its list to fill and then asserts on row text, started intents and stored
 * data. Several tests replace Config.baseUrl or Config.SINASTOCKURL with a one-route server from
 * serve, whose lambda answers only the paths it matches and returns null for the rest. The private
 * helpers at the end fire a pull refresh through reflection, open a tip screen with fixed extras,
 * build notice JSON and search a view tree for a type.
 */
package com.android.moneymiao.fortunecat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.StockBean;
import com.android.moneymiao.fortunecat.UI.Discover.DiscoverAty;
import com.android.moneymiao.fortunecat.UI.Discover.DiscoverTipAty;
import com.android.moneymiao.fortunecat.UI.Discover.GuideListAty;
import com.android.moneymiao.fortunecat.UI.HomeAty;
import com.android.moneymiao.fortunecat.UI.Message.MessageCCAty;
import com.android.moneymiao.fortunecat.UI.Message.MessageSysAty;
import com.android.moneymiao.fortunecat.UI.Message.MessageWZAty;
import com.android.moneymiao.fortunecat.UI.Message.MessageWZDetailAty;
import com.android.moneymiao.fortunecat.UI.Mine.FeedbackAty;
import com.android.moneymiao.fortunecat.UI.Web.BaseWebAty;
import com.android.moneymiao.fortunecat.UI.Web.StockWebAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Discover, guides and messages. */
public class DiscoverMessageTest extends AppTestBase {

    @Test
    public void tradeFeedShowsOtherUsersTradesAndReloadsOnPull() {
        // The first user signs in and buys 100 shares of 600000 straight on the server, so the
        // feed holds exactly one trade, made by someone other than the viewer.
        createUser("13800001401", "other1", false);
        serverPost(Config.signinRoute, "phone", "13800001401", "password", "other1");
        serverPost(Config.buyRoute, "stock", "600000", "num", "100");
        createUser("13800001402", "secret2", false);
        // The viewer is a second user, so the feed lists the other user's trade and not the
        // viewer's own.
        DiscoverAty discover = (DiscoverAty) currentTab(logIn("13800001402", "secret2"), HomeAty.TAB_DISCOVER);

        ListView feed = discover.findViewById(R.id.listView);
        // The feed loads asynchronously, so the count is polled rather than read right after the
        // tab opens.
        waitUntil("the trade feed", () -> feed.getAdapter().getCount() == 1);
        // The name row joins the phone, a trade count and a win rate; after only a buy the count
        // is 0, and it becomes 1 once the sell below is made.
        assertEquals("13800001401（交易0笔，胜率0%）", rowText(feed, 0, R.id.tv_name));
        assertEquals("买入", rowText(feed, 0, R.id.tv_buyTag));
        assertEquals("（浦发银行）600000", rowText(feed, 0, R.id.tv_stackCode));
        assertEquals("成交价7.6元", rowText(feed, 0, R.id.tv_stackPrice));
        // Only the HH:mm:ss shape is checked, because the time depends on when the buy ran.
        assertTrue(rowText(feed, 0, R.id.tv_time).matches("\\d\\d:\\d\\d:\\d\\d"));

        // T+1: the other user sells the next day at the same price, a loss of the fees
        server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(1)));
        // The sell runs under the clock shifted forward by one day, so it is dated one day after
        // the buy.
        serverPost(Config.sellRoute, "stock", "600000");
        settle();
        // After settling, the feed still shows only the buy, which shows it does not refresh by
        // itself before the pull below.
        assertEquals(1, feed.getAdapter().getCount());
        pull(discover.findViewById(R.id.ptrFrameLayout));
        // The pull reloads the feed, which now holds the buy and the sell.
        waitUntil("the refreshed feed", () -> feed.getAdapter().getCount() == 2);
        // Newest first: the sell takes row 0 and the buy moves to row 1.
        assertEquals("13800001401（交易1笔，胜率0%）", rowText(feed, 0, R.id.tv_name));
        assertEquals("卖出", rowText(feed, 0, R.id.tv_buyTag));
        // Sell rows show a return rate where buy rows show the fill price.
        assertEquals("收益率-0.76%", rowText(feed, 0, R.id.tv_stackPrice));
        // The two rows' dates differ by exactly the one day the server clock moved, for example a
        // buy on day D and a sell on day D+1.
        assertEquals(LocalDate.parse(rowText(feed, 1, R.id.tv_date)).plusDays(1), LocalDate.parse(rowText(feed, 0, R.id.tv_date)));
    }

    @Test
    public void bannerTipOpensItsPageWithStocksSortedByChangeAndFollow() {
        createUser("13800001403", "secret3", false);
        DiscoverAty discover = (DiscoverAty) currentTab(logIn("13800001403", "secret3"), HomeAty.TAB_DISCOVER);
        // The ViewPager sits somewhere inside pagerView, so find walks the tree down to it.
        ViewPager banner = find(discover.findViewById(R.id.pagerView), ViewPager.class);
        // Both checks are needed: the adapter may report three tips before any page view has been
        // laid out, and child 0 must exist before it can be clicked.
        waitUntil("the tips", () -> banner.getAdapter().getCount() == 3 && banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();   // the first page: 白酒板块走强, 600519-000858
        DiscoverTipAty tip = follow(DiscoverTipAty.class, discover);
        assertEquals("白酒板块走强", text(tip, R.id.tv_title));
        // The content extra is loaded into the WebView as HTML data, so the check reads the
        // shadow's last loadDataWithBaseURL call rather than a URL.
        assertTrue(shadowOf((WebView) tip.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("白酒龙头"));

        ListView stocks = tip.findViewById(R.id.listView);
        // Quotes arrive asynchronously, one per code named in the tip.
        waitUntil("the quotes", () -> stocks.getAdapter().getCount() == 2);
        // Leaving before the rows are read keeps a later quote round from swapping the adapter's
        // items during the checks.
        leave(tip);   // stops the 5 s quote timer
        // 五粮液 rose 1.19 %, 贵州茅台 0.86 %: the larger change comes first, whatever the server's order
        assertEquals("五粮液", rowText(stocks, 0, R.id.tv_stockName));
        // Rows show the code with an exchange prefix, while the tip names bare codes.
        assertEquals("SZ000858", rowText(stocks, 0, R.id.tv_stockCode));
        assertEquals("1.19%", rowText(stocks, 0, R.id.tv_stockPercentage));
        assertEquals("SH600519", rowText(stocks, 1, R.id.tv_stockCode));

        // The bean is kept so that DataCenter can be asked about it after each toggle.
        StockBean wly = (StockBean) stocks.getAdapter().getItem(0);
        Button follow = row(stocks, 0).findViewById(R.id.bt_focus);
        assertEquals("+关注", follow.getText().toString());
        // Each click on the row's button toggles following: the label flips and DataCenter adds or
        // drops the stock.
        follow.performClick();
        assertEquals("√已关注", follow.getText().toString());
        // containsStock returns the stock's index in the followed list; 0 here because it is the
        // only followed stock, and -1 once it is dropped again.
        assertEquals(0, DataCenter.sharedInstance().containsStock(wly));
        // Reading the row again shows the followed label survives the row being rebuilt.
        assertEquals("√已关注", rowText(stocks, 0, R.id.bt_focus));
        follow.performClick();
        assertEquals(-1, DataCenter.sharedInstance().containsStock(wly));
    }

    @Test
    public void malformedTipsOnARestartEmptyTheBanner() {
        startApp();
        // The discover screen is opened directly rather than through the home tabs.
        DiscoverAty discover = open(DiscoverAty.class, new Intent(RuntimeEnvironment.getApplication(), DiscoverAty.class));
        ViewPager banner = find(discover.findViewById(R.id.pagerView), ViewPager.class);
        // The first, well-formed load must finish before the server is swapped, or the test would
        // not show that a later bad answer clears existing tips.
        waitUntil("the tips", () -> banner.getAdapter().getCount() == 3 && banner.getChildCount() > 0);
        // From here on, the tip route answers with a message object where a list is expected, and
        // every other path gets null.
        Config.baseUrl = serve(path -> path.equals(Config.discoverTipRoute) ? "{\"code\":0,\"message\":{}}" : null);
        leave(discover);
        // Coming back makes the screen fetch its tips again, this time from the malformed route.
        comeBack(discover);
        // The malformed answer empties the adapter rather than keeping the three earlier tips.
        waitUntil("the malformed tips", () -> banner.getAdapter().getCount() == 0);
        // A layout pass is requested and settled so the pager drops the page views it built for
        // the old tips; a child count of 0 shows none are left.
        banner.requestLayout();
        settle();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void tipQuotesKeepRefreshingAfterADialogStyleScreenCoveredThem() {
        DiscoverTipAty tip = openTip("600519-000858");
        ListView stocks = tip.findViewById(R.id.listView);
        waitUntil("the quotes", () -> stocks.getAdapter().getCount() == 2);
        // A later round replaces the items with new objects, so a change in reference shows that a
        // refresh happened.
        Object first = stocks.getAdapter().getItem(0);
        coverAndUncover(tip);
        // Quotes must be replaced again after the screen was covered and uncovered, showing the
        // refresh timer restarted.
        waitUntil("the next quotes", () -> stocks.getAdapter().getCount() == 2 && stocks.getAdapter().getItem(0) != first);
        leave(tip);
    }

    @Test
    public void tipRowTappedWhileTheNextQuotesAreOnTheirWayOpensItsStock() {
        // asked counts the quote requests, and answer holds back replies from the third request on
        // until the test releases them.
        AtomicInteger asked = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        // Only the two quote paths are answered; the appended "/hq/list=" puts the app's request
        // paths under this server, ending in the prefixed code.
        Config.SINASTOCKURL = serve(path -> {
            if (!path.endsWith("s_sh600519") && !path.endsWith("s_sz000858")) {
                return null;
            }
            // The first round is two requests, one per stock, so a count above 2 means the next
            // round has begun.
            if (asked.incrementAndGet() > 2) {
                await(answer);   // the second round waits for the test, one reply at a time
            }
            // Replies use the quote format the app parses; 五粮液's change of 1.19 beats 贵州茅台's 0.86,
            // so 五粮液 sorts to row 0.
            return path.endsWith("600519") ? "var hq_str_s_sh600519=\"贵州茅台,1702.50,14.50,0.86,0,0\";"
                    : "var hq_str_s_sz000858=\"五粮液,144.00,1.70,1.19,0,0\";";
        }) + "/hq/list=";
        DiscoverTipAty tip = openTip("600519-000858");
        ListView stocks = tip.findViewById(R.id.listView);
        waitUntil("the quotes", () -> stocks.getAdapter().getCount() == 2);
        // Waiting for the third request means the next round's replies are pending when the row is
        // tapped.
        waitUntil("the next round", () -> asked.get() > 2);
        // Row 0 is 000858, the stock with the larger change.
        stocks.performItemClick(null, 0, 0);
        // Replies are released only after the tap, so the click lands while the adapter may be
        // about to change.
        answer.countDown();
        // The stock page receives the bare code of the row that was showing when it was tapped.
        assertEquals("000858", expectStarted(StockWebAty.class, tip).getStringExtra("stockCode"));
        leave(tip);
    }

    @Test
    public void tipNamingAnUnknownCodeStaysOpen() {
        // One of the two codes is one the quote source does not know.
        DiscoverTipAty tip = openTip("600519-600999");
        waitForReplies();
        // No rows are shown, yet the screen stays open, which leave then closes.
        assertEquals(0, ((ListView) tip.findViewById(R.id.listView)).getAdapter().getCount());
        leave(tip);
    }

    @Test
    public void guideListsOpenTheirPagesAndFaqOffersFeedback() {
        createUser("13800001501", "secret5", false);
        HomeAty home = logIn("13800001501", "secret5");
        Activity discover = currentTab(home, HomeAty.TAB_DISCOVER);
        // The guide button on the discover tab opens the guide list.
        click(discover, R.id.btn_guide);
        GuideListAty guides = follow(GuideListAty.class, discover);
        ListView list = guides.findViewById(R.id.listView);
        // The titles come from the server, three of them.
        waitUntil("the guide titles", () -> list.getAdapter().getCount() == 3);
        assertEquals("新手入门", text(guides, R.id.tv_title));
        assertEquals("什么是T+1", rowText(list, 2, R.id.tv_title));
        // The bottom button is hidden for the guide list, while the FAQ list below shows it.
        assertEquals(View.GONE, guides.findViewById(R.id.btn_bottom).getVisibility());

        // Position 2 is the third guide, 什么是T+1.
        list.performItemClick(null, 2, 2);
        Intent page = expectStarted(BaseWebAty.class, guides);
        // The page URL is baseUrl plus /discovers/info/NG/ and the guide's number, 3 for the third
        // row.
        assertEquals(Config.baseUrl + "/discovers/info/NG/3", page.getStringExtra("urlStr"));
        // Opening the started intent checks that the web screen both titles itself and loads that
        // URL.
        BaseWebAty web = open(BaseWebAty.class, page);
        assertEquals("什么是T+1", text(web, R.id.tv_title));
        assertEquals(Config.baseUrl + "/discovers/info/NG/3", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // The FAQ is the same list screen reached from the mine tab's problem cell, with different
        // content and a visible bottom button.
        Activity mine = currentTab(home, HomeAty.TAB_MINE);
        click(mine, R.id.cell_problem);
        GuideListAty faq = follow(GuideListAty.class, mine);
        ListView faqList = faq.findViewById(R.id.listView);
        waitUntil("the FAQ titles", () -> faqList.getAdapter().getCount() == 3);
        assertEquals("冻结金额是什么", rowText(faqList, 0, R.id.tv_title));
        assertEquals(View.VISIBLE, faq.findViewById(R.id.btn_bottom).getVisibility());
        assertEquals("问题反馈", text(faq, R.id.btn_bottom));
        click(faq, R.id.btn_bottom);
        // The feedback screen opened from the FAQ is tagged QS.
        assertEquals("QS", expectStarted(FeedbackAty.class, faq).getStringExtra("tag"));
    }

    @Test
    public void messageTabCountsNoticesAndOpensEachList() {
        createUser("13800001601", "secret6", false);
        HomeAty home = logIn("13800001601", "secret6");
        Activity messages = currentTab(home, HomeAty.TAB_MESSAGE);
        TextView count = messages.findViewById(R.id.message_sys_tv_2);
        // The unseen-notice count appears only once the notices have loaded, so its visibility is
        // polled.
        waitUntil("the notice count", () -> count.getVisibility() == View.VISIBLE);
        assertEquals("3", count.getText().toString());

        click(messages, R.id.message_sys_tv);
        MessageSysAty sys = follow(MessageSysAty.class, messages);
        ListView notices = sys.findViewById(R.id.message_sys_listview);
        // The three notices listed are the ones counted on the tab.
        waitUntil("the notices", () -> notices.getAdapter().getCount() == 3);
        // Newest first: the 2016-08-01 notice leads and 2016-07-01 comes last.
        assertEquals("新增业绩排名功能，快来看看你击败了多少人。", rowText(notices, 0, R.id.sys_tv_content));
        assertEquals("2016-08-01", rowText(notices, 0, R.id.sys_tv_date));
        assertEquals("10:30", rowText(notices, 0, R.id.sys_tv_time));
        assertEquals("2016-07-01", rowText(notices, 2, R.id.sys_tv_date));
        leave(sys);

        // all seen: the tab shows the newest notice's date instead of a count
        waitUntil("the stored offset", () -> messages.getSharedPreferences("sysMes", Context.MODE_PRIVATE).getInt("sysMesOffset", 0) == 3);
        // Switching to another tab and back makes the message tab read the stored offset again.
        currentTab(home, HomeAty.TAB_MINE);
        currentTab(home, HomeAty.TAB_MESSAGE);
        TextView updated = messages.findViewById(R.id.message_sys_tv_1);
        waitUntil("the last update time", () -> updated.getVisibility() == View.VISIBLE);
        // The tab shows the newest notice's date in MM-dd form, 08-01 for 2016-08-01.
        assertEquals("08-01", updated.getText().toString());
        assertEquals(View.GONE, count.getVisibility());

        click(messages, R.id.message_wztz_tv);
        MessageWZAty wz = follow(MessageWZAty.class, messages);
        ListView items = wz.findViewById(R.id.message_wztz_listview);
        // The 玩转投资 list holds a single item from the server.
        waitUntil("the 玩转投资 item", () -> items.getAdapter().getCount() == 1);
        assertEquals("新手第一课：认识K线", rowText(items, 0, R.id.wztz_tv_title));
        assertEquals("K线由开盘价、收盘价、最高价和最低价组成。", rowText(items, 0, R.id.wztz_tv_content));
        items.performItemClick(null, 0, 0);
        MessageWZDetailAty detail = follow(MessageWZDetailAty.class, wz);
        assertEquals("新手第一课：认识K线", text(detail, R.id.tv_title));
        // The detail page loads baseUrl plus /discovers/imageinfo/IS/ and the item's number, 1
        // here.
        assertEquals(Config.baseUrl + "/discovers/imageinfo/IS/1", shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());

        click(messages, R.id.message_ccyk_tv);
        MessageCCAty cc = follow(MessageCCAty.class, messages);
        ListView entries = cc.findViewById(R.id.message_ccyk_listview);
        // This list is read without waiting, so its single entry must be present as soon as the
        // screen is followed.
        assertEquals(1, entries.getAdapter().getCount());
        assertTrue(rowText(entries, 0, R.id.sys_tv_content).startsWith("你好，我是持仓盈亏小管家"));
    }

    /** Same-day notices cannot be made on the stand-in, so a one-route server answers with them. */
    @Test
    public void noticesOfOneDayShareOneDateAndARecycledRowShowsItsOwn() {
        // Four notices, given to the server oldest first, three of them on 2016-07-02 and one on
        // 2016-07-01.
        String notices = "{\"code\":0,\"message\":[" + notice("2016-07-01 09:00:00", "A") + "," + notice("2016-07-02 08:00:00", "B")
                + "," + notice("2016-07-02 10:00:00", "C") + "," + notice("2016-07-02 12:00:00", "D") + "]}";
        // Only the notice route is answered; any other path gets null.
        Config.baseUrl = serve(path -> path.equals(Config.sysinform) ? notices : null);
        MessageSysAty sys = open(MessageSysAty.class, new Intent(RuntimeEnvironment.getApplication(), MessageSysAty.class));
        ListView list = sys.findViewById(R.id.message_sys_listview);
        waitUntil("the notices", () -> list.getAdapter().getCount() == 4);
        // newest first; D carries 07-02 for C and B, A starts a new day
        View d = row(list, 0);
        // b holds row 2, B, whose date is hidden; it is reused below as a recycled view.
        View b = row(list, 2);
        assertEquals("D", ((TextView) d.findViewById(R.id.sys_tv_content)).getText().toString());
        // Rows C at 1 and B at 2 hide their date because D already shows 07-02.
        assertEquals(View.GONE, b.findViewById(R.id.sys_tv_date).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.sys_tv_date).getVisibility());
        assertEquals("2016-07-01", rowText(list, 3, R.id.sys_tv_date));
        // B's row, recycled for A, shows A's date again
        View a = list.getAdapter().getView(3, b, list);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sys_tv_date).getVisibility());
        assertEquals("2016-07-01", ((TextView) a.findViewById(R.id.sys_tv_date)).getText().toString());
    }

    /**
     * A pull, as the layout hands it on once the header is dragged past its offset. (autoRefresh()
     * would animate the header with a Scroller that never ends here: the looper's clock stands
     * still while the animation reposts itself.)
     */
    private static void pull(PtrFrameLayout ptr) {
        try {
            // mPtrHandler is the library's private field holding the handler the screen
            // registered, read by reflection because no getter is used.
            Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
            handler.setAccessible(true);
            ((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test outright rather than leaving the feed
            // unrefreshed.
            throw new AssertionError(e);
        }
    }

    /** Starts the app and opens a tip of the stocks, 600519-000858 as a banner page does. */
    private static DiscoverTipAty openTip(String stocks) {
        // The app is started first so the tip screen opens with the app already set up.
        startApp();
        return open(DiscoverTipAty.class, new Intent(RuntimeEnvironment.getApplication(), DiscoverTipAty.class)
                .putExtra("title", "白酒板块走强").putExtra("content", "<p>白酒龙头</p>").putExtra("stocks", stocks));
    }

    private static String notice(String time, String content) {
        // Builds one notice element shaped {"info":{"update_time":...,"content":...}}; neither
        // value is escaped, so both must be plain text without quotes or backslashes.
        return "{\"info\":{\"update_time\":\"" + time + "\",\"content\":\"" + content + "\"}}";
    }

    /**
     * Depth-first search that returns v itself when it matches, otherwise the first match among
     * its descendants in child order, or null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        // A view that is not a ViewGroup fails the loop condition at once, so only groups are
        // descended into.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
