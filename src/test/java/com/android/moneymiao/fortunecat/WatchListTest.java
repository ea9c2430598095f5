/*
 * Drives the watch-list screens end to end under Robolectric with native graphics, so that
 * drawables really paint. Most tests create a user and log in; the openEdit tests start the app
 * without logging in. The followed stocks are then set in the DataCenter singleton, and the test
 * works the optional tab, search, edit and stock-page activities, checking rows, colours and the
 * intents they start. Several tests point Config's quote or base URL at a local server whose
 * handler can block on a CountDownLatch, so that a tap or edit lands while a request is still out;
 * the latch is released afterwards. Server-side effects are read back through serverWatchList.
 */
package com.android.moneymiao.fortunecat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.StockBean;
import com.android.moneymiao.fortunecat.UI.Discover.BuyStockAty;
import com.android.moneymiao.fortunecat.UI.Discover.SellStockAty;
import com.android.moneymiao.fortunecat.UI.HomeAty;
import com.android.moneymiao.fortunecat.UI.Login.LoginAty;
import com.android.moneymiao.fortunecat.UI.Login.VerificationAty;
import com.android.moneymiao.fortunecat.UI.Optional.EditOptionalAty;
import com.android.moneymiao.fortunecat.UI.Optional.SearchStock_Aty;
import com.android.moneymiao.fortunecat.UI.Share.ShareAty;
import com.android.moneymiao.fortunecat.UI.Web.StockWebAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Watch list, search and follow, edit watch list and stock page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchListTest extends AppTestBase {

    @Test
    public void watchListShowsIndexesAndQuotesAndOpensTheStockPage() {
        createUser("13900000001", "secret1", false);
        HomeAty home = logIn("13900000001", "secret1");
        // The codes become rows in the order given, so row 0 is 600000 and row 1 is 000002 below.
        watch("600000", "000002");
        Activity optional = currentTab(home, HomeAty.TAB_OPTIONAL);

        ListView list = optional.findViewById(R.id.listView);
        // Quotes arrive asynchronously, so the row count is polled rather than read once.
        waitUntil("the quotes", () -> list.getAdapter().getCount() == 2);
        waitUntil("the indexes", () -> !text(optional, R.id.tv_trend_right).isEmpty());
        assertEquals("上证指数", text(optional, R.id.tv_explain_left));
        assertEquals("3025.18", text(optional, R.id.tv_exponent_left));
        // 14.63 against the previous close 3010.55, not the current 3025.18 (0.48%)
        assertEquals("14.63  0.49%", text(optional, R.id.tv_trend_left));
        assertEquals("深证成指", text(optional, R.id.tv_explain_middle));
        assertEquals("-31.64  -0.33%", text(optional, R.id.tv_trend_middle));
        assertEquals("创业板指", text(optional, R.id.tv_explain_right));
        // The left index rises (+14.63) and its line is pure red; the middle index falls (-31.64)
        // and its line is this green.
        assertEquals(0xFFFF0000, ((ColorDrawable) optional.findViewById(R.id.lineView_left).getBackground()).getColor());
        assertEquals(0xFF5ED33E, ((ColorDrawable) optional.findViewById(R.id.lineView_middle).getBackground()).getColor());

        View rising = row(list, 0), falling = row(list, 1);
        assertEquals("浦发银行 SH600000 7.60 1.06%", rowText(rising));
        // Drawables have no useful equals, so both sides are compared by the pixel that drawn
        // paints: red for +1.06%, green for -1.84%.
        assertEquals(color(optional, R.drawable.textview_radius_red), color(rising.findViewById(R.id.tv_stockPercentage)));
        assertEquals("万科A SZ000002 9.62 -1.84%", rowText(falling));
        assertEquals(color(optional, R.drawable.textview_radius_green), color(falling.findViewById(R.id.tv_stockPercentage)));

        // Position 1 is the falling row, so the started page must carry 万科A and 000002.
        list.performItemClick(falling, 1, 1);
        Intent page = expectStarted(StockWebAty.class, optional);
        assertEquals("万科A", page.getStringExtra("stockName"));
        assertEquals("000002", page.getStringExtra("stockCode"));
    }

    @Test
    public void searchByCodeAndNameFollowsAndCancelTellsTheServer() {
        createUser("13900000002", "secret2", false);
        HomeAty home = logIn("13900000002", "secret2");
        watch();
        Activity optional = currentTab(home, HomeAty.TAB_OPTIONAL);
        click(optional, R.id.btn_right);
        SearchStock_Aty search = follow(SearchStock_Aty.class, optional);
        ListView list = search.findViewById(R.id.listView);

        // A code fragment matches two stocks and a name fragment four, so each search is waited on
        // by its own count.
        type(search, R.id.ed_search, "6013");
        waitUntil("the code search", () -> list.getAdapter().getCount() == 2);
        assertEquals("中国平安 601318", rowText(row(list, 0)));
        assertEquals("工商银行 601398", rowText(row(list, 1)));

        type(search, R.id.ed_search, "银行");
        waitUntil("the name search", () -> list.getAdapter().getCount() == 4);
        assertEquals("浦发银行 600000", rowText(row(list, 0)));
        View pufa = row(list, 0), zhaoshang = row(list, 1);
        pufa.findViewById(R.id.btn_focus).performClick();
        zhaoshang.findViewById(R.id.btn_focus).performClick();
        // Two follow taps add two stocks to the shared list; the third tap on the same row removes
        // 600000 again, and containsStock answers -1 for a missing code.
        assertEquals(2, DataCenter.sharedInstance().getFocusStockList().size());
        assertEquals(color(search, R.drawable.search_focus_btn_focused), color(row(list, 0).findViewById(R.id.btn_focus)));
        pufa.findViewById(R.id.btn_focus).performClick();
        assertEquals(-1, DataCenter.sharedInstance().containsStock(new StockBean("600000", "", "", "")));
        assertEquals(color(search, R.drawable.search_focus_btn_unfocused), color(row(list, 0).findViewById(R.id.btn_focus)));

        // The server sees the change only after cancel finishes the search screen; what remains is
        // the second row's code, 600036.
        click(search, R.id.btn_cancel);
        assertTrue(search.isFinishing());
        waitUntil("the server's list", () -> serverWatchList("13900000002", "secret2").equals("[\"600036\"]"));
    }

    @Test
    public void editDeletesAndMovesToTopAndBackTellsTheServer() {
        createUser("13900000003", "secret3", false);
        HomeAty home = logIn("13900000003", "secret3");
        watch("600000", "000002", "601318");
        Activity optional = currentTab(home, HomeAty.TAB_OPTIONAL);
        click(optional, R.id.btn_left);
        EditOptionalAty edit = follow(EditOptionalAty.class, optional);
        ListView list = edit.findViewById(R.id.listView);
        // Three rows alone could still be the bare beans from watch, which have empty names, so a
        // name in row 2 shows the quotes have landed.
        waitUntil("the quotes", () -> list.getAdapter().getCount() == 3
                && "中国平安".equals(((StockBean) list.getAdapter().getItem(2)).getName()));

        // Deleting row 1 (000002) leaves [600000, 601318]; the drag button on the new row 1 moves
        // 601318 to the top, giving [601318, 600000].
        row(list, 1).findViewById(R.id.btn_delete).performClick();
        assertEquals(2, list.getAdapter().getCount());
        row(list, 1).findViewById(R.id.btn_drag).performClick();
        assertEquals("[601318, 600000]", codes());
        // The rows redraw from new quotes, so the top row is waited for with its price and change.
        waitUntil("the new order", () -> list.getAdapter().getCount() == 2
                && "中国平安 SH601318 41.80 -0.83%".equals(rowText(row(list, 0))));

        // The new order reaches the server once the edit screen is left, as the JSON list in that
        // order.
        click(edit, R.id.btn_left);
        assertTrue(edit.isFinishing());
        waitUntil("the server's list", () -> serverWatchList("13900000003", "secret3").equals("[\"601318\",\"600000\"]"));
        // Leaving and coming back makes the optional tab reload, and its first item must now be
        // 中国平安.
        leave(home);
        comeBack(home);
        ListView watched = optional.findViewById(R.id.listView);
        waitUntil("the watch list in the new order", () -> watched.getAdapter().getCount() == 2
                && "中国平安".equals(((StockBean) watched.getAdapter().getItem(0)).getName()));
    }

    @Test
    public void stockPageFollowsSharesBuysAndSellsAHeldStock() {
        createUser("13900000004", "secret4", true);
        HomeAty home = logIn("13900000004", "secret4");
        watch();
        // Buying 100 shares makes 601318 a held stock, so the page below shows the sell button
        // once its holdings reply lands.
        appCall("POST", true, Config.buyRoute, "stock", "601318", "num", "100");
        StockWebAty stock = openStock("中国平安", "601318");
        assertEquals("中国平安", text(stock, R.id.tv_title));
        // The code is the second child of the title bar, next to the name.
        assertEquals("601318", ((TextView) ((ViewGroup) stock.findViewById(R.id.ll_title)).getChildAt(1)).getText().toString());
        String url = shadowOf((WebView) stock.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page URL is built from a lowercase exchange prefix and the code: sh for 601318.
        assertEquals("http://finance.sina.com.cn/realstock/company/sh601318/nc.shtml", url);

        assertEquals("+关注", text(stock, R.id.btn_right));
        // Each tap toggles the button text, the DataCenter list and, asynchronously, the server's
        // list.
        click(stock, R.id.btn_right);
        assertEquals("√已关注", text(stock, R.id.btn_right));
        assertEquals("[601318]", codes());
        waitUntil("the follow on the server", () -> serverWatchList("13900000004", "secret4").equals("[\"601318\"]"));
        click(stock, R.id.btn_right);
        assertEquals("+关注", text(stock, R.id.btn_right));
        waitUntil("the unfollow on the server", () -> serverWatchList("13900000004", "secret4").equals("[]"));

        click(stock, R.id.btn_share);
        Intent share = expectStarted(ShareAty.class);
        // The share screen gets the same URL that the web view loaded, and a text naming the stock
        // with its code.
        assertEquals(url, share.getStringExtra("urlStr"));
        assertTrue(share.getStringExtra("contentStr").contains("[中国平安]（601318）"));

        click(stock, R.id.btn_buy);
        assertEquals("601318", expectStarted(BuyStockAty.class).getStringExtra("stockCode"));

        // The sell button appears only after the holdings reply, so it is polled before the tap.
        waitUntil("the sell button", () -> stock.findViewById(R.id.btn_sell).getVisibility() == View.VISIBLE);
        click(stock, R.id.btn_sell);
        Intent sell = expectStarted(SellStockAty.class);
        assertEquals("中国平安", sell.getStringExtra("stockName"));
        assertEquals("601318", sell.getStringExtra("stockCode"));
    }

    @Test
    public void stockPageGatesBuyAndSellAndOnlyShowsSellForAHeldStock() {
        // With false here, selling a held stock asks for verification first; the test above passes
        // true and its sell opens SellStockAty directly.
        createUser("13900000005", "secret5", false);
        HomeAty home = logIn("13900000005", "secret5");
        appCall("POST", true, Config.buyRoute, "stock", "600000", "num", "100");
        StockWebAty notHeld = openStock("万科A", "000002");
        // settle lets the holdings reply land; 000002 was not bought, so sell stays GONE.
        settle();
        assertEquals(View.GONE, notHeld.findViewById(R.id.btn_sell).getVisibility());
        assertEquals("http://finance.sina.com.cn/realstock/company/sz000002/nc.shtml",
                shadowOf((WebView) notHeld.findViewById(R.id.webView)).getLastLoadedUrl());

        StockWebAty stock = openStock("浦发银行", "600000");
        waitUntil("the sell button", () -> stock.findViewById(R.id.btn_sell).getVisibility() == View.VISIBLE);
        click(stock, R.id.btn_sell);
        // answer presses the dialog's positive button, which starts verification with fromAty
        // naming the stock page.
        answer("卖出前需要先认证");
        assertEquals("StockWebAty", expectStarted(VerificationAty.class).getStringExtra("fromAty"));

        // After logout, both buy and sell stop at a login prompt instead.
        DataCenter.sharedInstance().userLogout(stock);
        click(stock, R.id.btn_sell);
        answer("卖出前需要先登录");
        assertEquals("StockWebAty", expectStarted(LoginAty.class).getStringExtra("fromAty"));
        click(stock, R.id.btn_buy);
        answer("买入前需要先登录");
        assertEquals("StockWebAty", expectStarted(LoginAty.class).getStringExtra("fromAty"));

        // Logged out, the holdings are not asked for, though the server's session still holds them.
        StockWebAty loggedOut = openStock("浦发银行", "600000");
        settle();
        assertEquals(View.GONE, loggedOut.findViewById(R.id.btn_sell).getVisibility());
    }

    @Test
    public void watchListRowTappedWhileTheNextQuotesAreOnTheirWayOpensItsStock() {
        createUser("13900000006", "secret6", false);
        HomeAty home = logIn("13900000006", "secret6");
        AtomicInteger asked = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        // Only quote paths contain "=s_". asked counts those requests, and with two codes watched
        // the first round uses requests 1 and 2, so any count above 2 belongs to the next round.
        Config.SINASTOCKURL = serve(path -> {
            if (!path.contains("=s_")) {
                return null;   // the indexes
            }
            if (asked.incrementAndGet() > 2) {
                await(answer);   // the second round waits for the test
            }
            return quote(path, "7.60");
        }) + "/hq/list=";
        watch("600000", "000002");
        Activity optional = currentTab(home, HomeAty.TAB_OPTIONAL);
        ListView list = optional.findViewById(R.id.listView);
        waitUntil("the quotes", () -> list.getAdapter().getCount() == 2);
        leave(home);
        // While away, 601318 is put on top, so the next round's list would be [601318, 600000,
        // 000002].
        DataCenter.sharedInstance().insertFocusStockTop(new StockBean("601318", "", "", ""));   // followed on its page
        comeBack(home);
        waitUntil("the next round", () -> asked.get() > 2);
        // That round is still held, so position 1 must open what the shown rows hold there,
        // 000002, not 600000 from the new list.
        list.performItemClick(null, 1, 1);
        answer.countDown();
        assertEquals("000002", expectStarted(StockWebAty.class, optional).getStringExtra("stockCode"));
    }

    @Test
    public void editDeleteAndDragWhileQuotesAreOutShowEachStockOnce() {
        CountDownLatch answer = new CountDownLatch(1);
        // Every quote is held until the latch opens, so the delete and drag below act on rows from
        // before any quote.
        Config.SINASTOCKURL = serve(path -> {
            await(answer);
            return quote(path, "7.60");
        }) + "/hq/list=";
        EditOptionalAty edit = openEdit("600000", "000002", "601318");
        ListView list = edit.findViewById(R.id.listView);
        // Deleting row 0 (600000) leaves [000002, 601318]; dragging row 1 puts 601318 on top.
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        row(list, 1).findViewById(R.id.btn_drag).performClick();
        answer.countDown();
        waitForReplies();
        // Replies for the round asked with three codes must not bring back the deleted stock or
        // repeat one, so two rows remain; the quote helper names each stock by its code.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("601318 SH601318 7.60 0.00%", rowText(row(list, 0)));
        assertEquals("000002 SZ000002 7.60 0.00%", rowText(row(list, 1)));
        leave(edit);
    }

    @Test
    public void editRowsRedrawnAgainAfterARoundWithAFailedQuote() {
        Map<String, AtomicInteger> asked = new ConcurrentHashMap<>();
        Config.SINASTOCKURL = serve(path -> {
            // Each path has its own counter: the second request for 000002 gets no quote, and all
            // other requests get a price of n.00.
            int n = asked.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            return path.endsWith("000002") && n == 2 ? null : quote(path, n + ".00");
        }) + "/hq/list=";
        EditOptionalAty edit = openEdit("600000", "000002");
        ListView list = edit.findViewById(R.id.listView);
        // Waits until 000002's second, failed request has been made.
        waitUntil("the failed quote", () -> asked.containsKey("/hq/list=s_sz000002") && asked.get("/hq/list=s_sz000002").get() == 2);
        waitUntil("the next round's rows", () -> list.getAdapter().getCount() == 2
                && "000002 SZ000002 3.00 0.00%".equals(rowText(row(list, 1))));
        leave(edit);
    }

    @Test
    public void editListWithAnUnknownCodeStaysOpen() {
        // 600999 is an unknown code; the screen must stay open and keep both rows.
        EditOptionalAty edit = openEdit("600000", "600999");
        waitForReplies();
        assertEquals(2, ((ListView) edit.findViewById(R.id.listView)).getAdapter().getCount());
        leave(edit);
    }

    @Test
    public void searchShowsOnlyTheLatestQuerysStocks() {
        startApp();
        AtomicInteger asked = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        // Search request 1 answers two stocks, request 2 (银行) is held on the latch and answers
        // 招商银行, and request 3 answers 浦发银行.
        Config.baseUrl = serve(path -> {
            int n = asked.incrementAndGet();
            if (n == 2) {
                await(answer);
            }
            return "{\"code\":0,\"message\":[" + (n == 1 ? found("601318", "中国平安") + "," + found("601398", "工商银行")
                    : n == 2 ? found("600036", "招商银行") : found("600000", "浦发银行")) + "]}";
        });
        SearchStock_Aty search = open(SearchStock_Aty.class, new Intent(RuntimeEnvironment.getApplication(), SearchStock_Aty.class));
        ListView list = search.findViewById(R.id.listView);
        type(search, R.id.ed_search, "6013");
        waitUntil("the first results", () -> list.getChildCount() == 2);
        type(search, R.id.ed_search, "银行");
        // While the 银行 reply is held, the earlier results must already be cleared.
        settle();
        assertEquals(0, list.getChildCount());
        type(search, R.id.ed_search, "600");
        waitUntil("the latest results", () -> list.getAdapter().getCount() == 1);
        // Releasing the stale 银行 reply must not replace the latest query's single row.
        answer.countDown();
        waitForReplies();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("浦发银行 600000", rowText(row(list, 0)));
    }

    // ---- helpers ----

    /** Starts the app, follows the codes and opens the edit screen. */
    private static EditOptionalAty openEdit(String... codes) {
        startApp();
        watch(codes);
        return open(EditOptionalAty.class, new Intent(RuntimeEnvironment.getApplication(), EditOptionalAty.class));
    }

    /** A short quote of the item that the quote path asks for, named by its code. */
    private static String quote(String path, String price) {
        // For "/hq/list=s_sz000002" the item is "s_sz000002", and substring(4) drops "s_sz" to
        // give "000002" as the name. The reply is var
        // hq_str_s_sz000002="000002,7.60,0.00,0.00,0,0"; so the change is 0.00%.
        String item = path.substring(path.indexOf('=') + 1);
        return "var hq_str_" + item + "=\"" + item.substring(4) + "," + price + ",0.00,0.00,0,0\";";
    }

    /** One stock of a search reply. */
    private static String found(String code, String name) {
        return "{\"code\":\"" + code + "\",\"name\":\"" + name + "\"}";
    }

    /** Lets the login's own fetch of the (empty) followed list land, then follows the codes. */
    private static void watch(String... codes) {
        settle();
        ArrayList<StockBean> list = new ArrayList<>();
        for (String code : codes) {
            list.add(new StockBean(code, "", "", ""));
        }
        DataCenter.sharedInstance().setFocusStockList(list);
    }

    /**
     * Lists the followed codes in order as List.toString, for example "[601318, 600000]".
     */
    private static String codes() {
        ArrayList<String> codes = new ArrayList<>();
        for (StockBean s : DataCenter.sharedInstance().getFocusStockList()) {
            codes.add(s.getCode());
        }
        return codes.toString();
    }

    /** The followed codes that the stand-in keeps for the user, read as another client. */
    private String serverWatchList(String phone, String password) {
        // Signs in first, so the substocks post is answered for this user. Its reply is compared
        // as raw JSON text, such as ["601318"].
        serverPost(Config.signinRoute, "phone", phone, "password", password);
        return serverPost(Config.substocksRoute);
    }

    private static StockWebAty openStock(String name, String code) {
        return open(StockWebAty.class, stockIntent(StockWebAty.class, name, code));
    }

    /** Checks the latest dialog's text and presses its positive button. */
    private static void answer(String message) {
        // Fails unless the latest dialog shows exactly the expected message, then presses its
        // positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The texts of a row's text views, joined by spaces. */
    private static String rowText(View row) {
        StringBuilder sb = new StringBuilder();
        // Ids absent from a layout are skipped, so search rows, which only have a name and a code,
        // give "浦发银行 600000".
        for (int id : new int[] {R.id.tv_stockName, R.id.tv_stockCode, R.id.tv_stockPrice, R.id.tv_stockPercentage}) {
            TextView t = row.findViewById(id);
            if (t != null) {
                // A space is put only between parts, never before the first one.
                sb.append(sb.length() > 0 ? " " : "").append(t.getText());
            }
        }
        return sb.toString();
    }

    private static int color(View v) {
        // The background may be any drawable type, so its colour is found by drawing it rather
        // than by casting.
        return drawn(v.getBackground());
    }

    private static int color(Context c, int drawable) {
        return drawn(c.getDrawable(drawable));
    }

    /** The colour that the drawable draws in the middle of a 16 px square. */
    private static int drawn(Drawable d) {
        // The centre pixel (8, 8) is read, away from any edge or corner that the drawable may
        // shape.
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 16, 16);
        d.draw(new Canvas(b));
        return b.getPixel(8, 8);
    }
}
