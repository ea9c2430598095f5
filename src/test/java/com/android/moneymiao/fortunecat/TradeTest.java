/*
 * Exercises buying, selling, the holdings tab and the per-stock detail against a test server,
 * checking the exact amounts the screens and server show. Most tests create a user and log in,
 * then place setup buys through appCall with the logged-in session. Shifting the server clock by a
 * day makes earlier buys count as held before today. Others point Config.baseUrl or the quote URL
 * at a stub built by serve(), where a null reply stands for a failed request, to force a given
 * answer or timing. Screens load asynchronously, so each check waits for a view text or a count
 * before asserting. Toasts are matched and then cleared by expectToast.
 */
package com.android.moneymiao.fortunecat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.UI.Discover.BuyStockAty;
import com.android.moneymiao.fortunecat.UI.Discover.SellStockAty;
import com.android.moneymiao.fortunecat.UI.Discover.TransactionEnsureAty;
import com.android.moneymiao.fortunecat.UI.HomeAty;
import com.android.moneymiao.fortunecat.UI.Login.LoginAty;
import com.android.moneymiao.fortunecat.UI.Login.VerificationAty;
import com.android.moneymiao.fortunecat.UI.Transaction.TransactionAty;
import com.android.moneymiao.fortunecat.UI.Transaction.TransactionDetailAty;

import java.time.Clock;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Buy, sell, and holdings and their detail. */
public class TradeTest extends AppTestBase {

    /**
     * Exact toast text the sell screen shows for a sell it refuses; both cases in the refusal
     * test, shares bought today and a stock never held, end in this same text.
     */
    private static final String NOT_HELD = "您当前并未持有该股票，无法卖出哦！如果客官确信是小喵记错了，请通过意见反馈向小喵报告。";

    @Test
    public void buyFillsAtTheQuoteAndTakesTheFrozenAmountFromCash() {
        createUser("13900000011", "secret", true);
        logIn("13900000011", "secret");
        // Opened with no stock, so the code is typed in afterwards and the quote arrives for the
        // typed code.
        BuyStockAty buy = open(BuyStockAty.class, stockIntent(BuyStockAty.class, "", ""));
        typeCode(buy, "600000");
        // Shares default to the largest lot under the 20,000 per-order cap: 20000 / 7.60 = 2631.6,
        // rounded down to whole hundreds gives 2600.
        waitUntil("the quote", () -> text(buy, R.id.ed_stockNumber).equals("2600"));
        waitUntil("the assets", () -> text(buy, R.id.tv_remainingMoney).equals("可用余额：10000.00元"));
        assertEquals("浦发银行", text(buy, R.id.tv_stockName));
        assertEquals("7.60", text(buy, R.id.tv_currentPrice));
        assertEquals("7.52", text(buy, R.id.tv_yestodayPrice));
        // Order amount = 2600 × 7.60 = 19760; the frozen amount for this size is 2000.
        assertEquals("19760.00", text(buy, R.id.tv_buyedMoney));
        assertEquals("2000.00", text(buy, R.id.tv_frozenMoney));
        waitUntil("the voucher", () -> text(buy, R.id.tv_explain).equals("（已使用代金券50元）"));

        click(buy, R.id.btn_addnumber);
        // Already at the cap, so adding another lot leaves 2600.
        assertEquals("2600", text(buy, R.id.ed_stockNumber));
        click(buy, R.id.btn_minusnumber);
        click(buy, R.id.btn_minusnumber);
        assertEquals("2400", text(buy, R.id.ed_stockNumber));
        // Two minus clicks drop 200 shares: 2400 × 7.60 = 18240, frozen 1900.
        assertEquals("18240.00", text(buy, R.id.tv_buyedMoney));
        assertEquals("1900.00", text(buy, R.id.tv_frozenMoney));
        click(buy, R.id.btn_maxnumber);
        // The max button restores the capped 2600; the two minus clicks after it bring the order
        // back to 2400 before it is placed.
        assertEquals("2600", text(buy, R.id.ed_stockNumber));
        click(buy, R.id.btn_minusnumber);
        click(buy, R.id.btn_minusnumber);

        ((CheckBox) buy.findViewById(R.id.cb_hasReadTheProtocol)).setChecked(true);
        click(buy, R.id.btn_surebuy);
        // follow() picks up the result screen that the confirm started.
        TransactionEnsureAty result = follow(TransactionEnsureAty.class);
        waitUntil("the buy result", () -> text(result, R.id.tv_transactionState).equals("买入成功！"));
        settle();
        assertEquals("7.60", text(result, R.id.tv_buyPrice));
        assertEquals("2400", text(result, R.id.tv_count));
        // The result screen shows whole amounts, with no decimals, unlike the buy screen.
        assertEquals("18240", text(result, R.id.tv_totalPrice));
        assertEquals("1900", text(result, R.id.tv_frozenMoney));

        leave(buy);
        comeBack(buy);
        // On return the screen reloads the assets: 10000 − 1900 frozen = 8100 available.
        waitUntil("the cash after the buy", () -> text(buy, R.id.tv_remainingMoney).equals("可用余额：8100.00元"));
        leave(buy);
    }

    @Test
    public void buyErrorsShowTheAppsToasts() {
        createUser("13900000012", "secret", true);
        logIn("13900000012", "secret");
        BuyStockAty buy = open(BuyStockAty.class, stockIntent(BuyStockAty.class, "贵州茅台", "600519"));
        // At 1702.50 even one lot of 100 costs 170,250, over the 20,000 cap, so the default shares
        // are 0 and the add button cannot raise them.
        waitUntil("the quote", () -> text(buy, R.id.tv_currentPrice).equals("1702.50"));
        waitUntil("the assets", () -> text(buy, R.id.tv_remainingMoney).equals("可用余额：10000.00元"));
        assertEquals("0", text(buy, R.id.ed_stockNumber));
        click(buy, R.id.btn_addnumber);
        assertEquals("0", text(buy, R.id.ed_stockNumber));
        // The protocol box is unchecked, so the first refusal is about the trading rules, before
        // the share count is looked at.
        click(buy, R.id.btn_surebuy);
        expectToast("下单前需要同意招财喵交易规则");
        ((CheckBox) buy.findViewById(R.id.cb_hasReadTheProtocol)).setChecked(true);
        click(buy, R.id.btn_surebuy);
        // With the box checked, 0 shares fails the multiple-of-100 check.
        expectToast("交易股数必须是100的整数倍，请重新输入！");

        typeCode(buy, "123456");
        // An unknown code shows an error text in place of the name, and a confirm is refused with
        // the matching toast.
        waitUntil("the unknown code", () -> text(buy, R.id.tv_stockName).equals("输入的股票代码有误"));
        click(buy, R.id.btn_surebuy);
        expectToast("输入的股票代码有误，请检查后重新输入！");

        // 2600 shares were right for the old code; the new code is sent before its quote lowers them.
        typeCode(buy, "600000");
        waitUntil("the quote", () -> text(buy, R.id.ed_stockNumber).equals("2600"));
        typeCode(buy, "600519");
        click(buy, R.id.btn_surebuy);
        // 2600 shares at 1702.50 is far past the 20,000 cap, so this order is refused.
        expectToast("您输入的股数会超过单笔2万元的购买上限，请下调后买入哦！");

        typeCode(buy, "600000");
        // Takes 9000 out through the app's client, leaving 1000; the screen still holds its old
        // assets until it reloads them.
        appCall("POST", true, Config.cashApplyRoute, "amount", "9000");
        waitUntil("the quote", () -> text(buy, R.id.ed_stockNumber).equals("2600"));
        click(buy, R.id.btn_surebuy);
        // Refused on the first confirm with the insufficient-balance toast.
        expectToast("您的可用余额不足，请充值后再试哦！");
        leave(buy);
        comeBack(buy);
        // After coming back the screen shows the real 1000 available.
        waitUntil("the assets", () -> text(buy, R.id.tv_remainingMoney).equals("可用余额：1000.00元"));
        click(buy, R.id.btn_surebuy);
        // The second refusal comes with a different toast, an order error for insufficient
        // balance.
        expectToast("下单错误，余额不足");
        leave(buy);
        // Neither refused order changed the account: cash stays at 1000 and nothing is frozen.
        assertEquals(1000.0, assets().getDoubleValue("cash_amount"), 0.001);
        assertEquals(0.0, assets().getDoubleValue("frozen_amount"), 0.001);
    }

    @Test
    public void sellSellsLotsBoughtBeforeTodayAtTheQuote() {
        createUser("13900000013", "secret", true);
        logIn("13900000013", "secret");
        buy("600000", 1000);
        buy("600000", 500);
        // Every buy before this point now counts as made before the server's today; the 100 bought
        // next counts as today's.
        server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(1)));
        buy("600000", 100);

        SellStockAty sell = open(SellStockAty.class, stockIntent(SellStockAty.class, "浦发银行", "600000"));
        waitUntil("the holding", () -> text(sell, R.id.tv_buyPrice).equals("7.60"));
        assertEquals("浦发银行（600000）", text(sell, R.id.tv_stockName));
        assertEquals("7.60", text(sell, R.id.tv_currentPrice));
        // Only the 1500 shares bought before today are offered for sale, out of 1600 held.
        assertEquals("1500", text(sell, R.id.ed_stockNumber));
        assertEquals("1600股", text(sell, R.id.tv_holdCount));
        // Sale value 1500 × 7.60 = 11400; bought and quoted at the same price, so the profit is 0.
        assertEquals("11400.00", text(sell, R.id.tv_sellPrice));
        assertEquals("0.00", text(sell, R.id.tv_profit));

        ((CheckBox) sell.findViewById(R.id.cb_hasReadTheProtocol)).setChecked(true);
        click(sell, R.id.btn_sure);
        TransactionEnsureAty result = follow(TransactionEnsureAty.class);
        waitUntil("the sell result", () -> text(result, R.id.tv_transactionState).equals("卖出成功！"));
        settle();
        assertEquals("7.60", text(result, R.id.tv_sellPrice));
        assertEquals("1500", text(result, R.id.tv_sellCount));
        assertEquals("0", text(result, R.id.tv_profit));
        // Fees: 11.40 (one-thousandth of 11400) plus 10.00, so income = 0 − 11.40 − 10.00 =
        // −21.40.
        assertEquals("11.40", text(result, R.id.tv_useMoney));
        assertEquals("10.00", text(result, R.id.tv_tax));
        assertEquals("-21.40", text(result, R.id.tv_income));
        leave(sell);
        // 8700 left after the three buys, then the frozen 1200 of the sold lots and the income return.
        assertEquals(9878.6, assets().getDoubleValue("cash_amount"), 0.001);
        // Only the 100 shares bought today stay frozen.
        assertEquals(100.0, assets().getDoubleValue("frozen_amount"), 0.001);
    }

    @Test
    public void sellRefusesSharesBoughtTodayAndStocksNotHeld() {
        createUser("13900000014", "secret", true);
        logIn("13900000014", "secret");
        buy("600000", 100);
        SellStockAty today = open(SellStockAty.class, stockIntent(SellStockAty.class, "浦发银行", "600000"));
        // The single 100-share lot was bought today, so 0 shares are offered although 100 are
        // held.
        waitUntil("the holding", () -> text(today, R.id.tv_holdCount).equals("100股"));
        assertEquals("0", text(today, R.id.ed_stockNumber));
        click(today, R.id.btn_sure);
        // The unchecked protocol box is refused first, as on the buy screen.
        expectToast("卖出前需要同意招财喵交易规则");
        ((CheckBox) today.findViewById(R.id.cb_hasReadTheProtocol)).setChecked(true);
        click(today, R.id.btn_sure);
        expectToast(NOT_HELD);
        leave(today);

        // A stock with no buys at all gets the same refusal as shares bought today.
        SellStockAty notHeld = open(SellStockAty.class, stockIntent(SellStockAty.class, "招商银行", "600036"));
        ((CheckBox) notHeld.findViewById(R.id.cb_hasReadTheProtocol)).setChecked(true);
        click(notHeld, R.id.btn_sure);
        expectToast(NOT_HELD);
        leave(notHeld);
    }

    @Test
    public void holdingsShowAmountsCellsAndTheDetailOfAStock() {
        createUser("13900000015", "secret", true);
        HomeAty home = logIn("13900000015", "secret");
        // One lot bought before the clock shift; after it, a second lot of the same stock and a
        // lot of another stock count as today's.
        buy("600000", 1000);
        server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(1)));
        buy("600000", 100);
        buy("000002", 1000);

        Activity tab = currentTab(home, HomeAty.TAB_TRANSACTION);
        GridView today = tab.findViewById(R.id.gv_today);
        GridView earlier = tab.findViewById(R.id.gv_yestoday);
        // Left is the frozen total (1900) and right the available cash (8100), from 10000 − 1900.
        waitUntil("the assets", () -> text(tab, R.id.tv_content_left).equals("1900.00"));
        assertEquals("8100.00", text(tab, R.id.tv_content_right));
        // The today grid holds the two stocks bought today plus an empty add cell at the end,
        // three cells in all; earlier holds only the pre-shift lot.
        waitUntil("the quoted grids", () -> today.getCount() == 3 && earlier.getCount() == 1);
        assertCell(earlier, 0, "浦发银行", "600000", "0.00%", "自主买入");
        assertCell(today, 0, "浦发银行", "600000", "0.00%", "自主买入");
        assertCell(today, 1, "万科A", "000002", "0.00%", "自主买入");
        assertCell(today, 2, "", "", "", "");

        row(today, 2).performClick();
        // The empty cell opens a buy screen with an empty code, for the user to type one.
        Intent add = expectStarted(BuyStockAty.class, tab);
        assertEquals("", add.getStringExtra("stockCode"));

        row(earlier, 0).performClick();
        TransactionDetailAty detail = follow(TransactionDetailAty.class, tab);
        waitUntil("the live profit", () -> text(detail, R.id.tv_profit).equals("0.00"));
        assertEquals("7.60", text(detail, R.id.tv_averagePrice));
        // The detail covers both lots of the stock: 1000 + 100 = 1100 shares, 1100 × 7.60 = 8360
        // invested.
        assertEquals("1100", text(detail, R.id.tv_holdCount));
        assertEquals("8360.00", text(detail, R.id.tv_totalInvestment));
        ListView records = detail.findViewById(R.id.listView);
        waitUntil("the records", () -> records.getAdapter().getCount() == 2);
        View first = row(records, 0);
        View last = row(records, 1);
        assertEquals("买入", ((TextView) first.findViewById(R.id.tv_action)).getText().toString());
        assertEquals("1000", ((TextView) first.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("7600.00元", ((TextView) first.findViewById(R.id.tv_total_amount)).getText().toString());
        assertEquals("100", ((TextView) last.findViewById(R.id.tv_count)).getText().toString());
        String lastTime = ((TextView) last.findViewById(R.id.tv_date)).getText().toString();
        assertEquals(lastTime, text(detail, R.id.tv_date));
        // The two records fall on different days, because the clock was shifted between the buys;
        // the first ten characters hold the date part.
        assertNotEquals(lastTime.substring(0, 10), ((TextView) first.findViewById(R.id.tv_date)).getText().toString().substring(0, 10));
        leave(detail);
    }

    @Test
    public void addCellAsksForLoginThenForVerification() {
        startApp();
        TransactionAty loggedOut = open(TransactionAty.class, new Intent(RuntimeEnvironment.getApplication(), TransactionAty.class));
        GridView grid = loggedOut.findViewById(R.id.gv_today);
        // Logged out, both asset figures show zero, and the grid holds only the add cell.
        waitUntil("the zero assets", () -> text(loggedOut, R.id.tv_content_right).equals("0.00"));
        assertEquals("0.00", text(loggedOut, R.id.tv_content_left));
        waitUntil("the add cell", () -> grid.getCount() == 1);
        row(grid, 0).performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("买入前需要先登录", shadowOf(login).getMessage().toString());
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog starts login, tagged with the screen it came from.
        assertEquals("TransactionAty", expectStarted(LoginAty.class, loggedOut).getStringExtra("fromAty"));
        leave(loggedOut);

        createUser("13900000016", "secret", false);
        // This user was created with false, so the add cell asks for verification instead of
        // login.
        HomeAty home = logIn("13900000016", "secret");
        Activity tab = currentTab(home, HomeAty.TAB_TRANSACTION);
        GridView today = tab.findViewById(R.id.gv_today);
        waitUntil("the add cell", () -> today.getCount() == 1);
        row(today, 0).performClick();
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("买入前需要先认证", shadowOf(verify).getMessage().toString());
        verify.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("TransactionAty", expectStarted(VerificationAty.class, tab).getStringExtra("fromAty"));
    }

    @Test
    public void buyConfirmedWithoutTheAssetsIsLeftToTheServer() {
        // the assets request fails; the server takes the order
        Config.baseUrl = serve(path -> path.equals(Config.buyRoute) ? "{\"code\":0,\"message\":\"7\"}" : null);
        BuyStockAty buy = open(BuyStockAty.class, stockIntent(BuyStockAty.class, "浦发银行", "600000"));
        waitUntil("the quote", () -> text(buy, R.id.ed_stockNumber).equals("2600"));
        ((CheckBox) buy.findViewById(R.id.cb_hasReadTheProtocol)).setChecked(true);
        click(buy, R.id.btn_surebuy);
        // The confirm is not blocked by the missing assets; the order id from the reply, 7, is
        // passed on to the result screen.
        assertEquals("7", expectStarted(TransactionEnsureAty.class, buy).getStringExtra("tid"));
        leave(buy);
    }

    @Test
    public void sellFilledAfterARefreshShowsOnlyItsResult() {
        // the sell is in progress at first and filled on the refresh
        AtomicInteger asked = new AtomicInteger();
        // The state field is min(request count, 2): the first status request gets 1 and later ones
        // 2, so the first load shows the sell in progress and the refresh shows it filled.
        Config.baseUrl = serve(path -> path.equals(Config.tradeconfigRoute) ? "{\"code\":0,\"message\":{\"fixed_tax\":0.001,\"buy_tax\":5}}"
                : path.equals(Config.tradestateRoute) ? "{\"code\":0,\"message\":{\"type\":2,\"stock\":\"600000\",\"succ_num\":1500,"
                + "\"succ_amount\":11400,\"buy_times\":1,\"buy_amount\":11400,\"state\":" + Math.min(asked.incrementAndGet(), 2) + "}}" : null);
        TransactionEnsureAty result = open(TransactionEnsureAty.class, stockIntent(TransactionEnsureAty.class, "浦发银行", "600000")
                .putExtra("state", "sell_success").putExtra("tid", "1"));
        waitUntil("the sell in progress", () -> text(result, R.id.tv_transactionState).equals("交易中！"));
        click(result, R.id.btn_bottom_left);
        waitUntil("the filled sell", () -> text(result, R.id.tv_transactionState).equals("卖出成功！"));
        settle();
        // After the refresh the scroll content holds a single child, the filled result, rather
        // than the earlier state plus the new one.
        assertEquals(1, ((ViewGroup) result.findViewById(R.id.sv_content)).getChildCount());
        assertEquals("1500", text(result, R.id.tv_sellCount));
    }

    @Test
    public void holdingsGridLaidOutWhileItsQuoteIsOnItsWay() {
        createUser("13900000017", "secret", true);
        logIn("13900000017", "secret");
        buy("600000", 100);
        AtomicBoolean asked = new AtomicBoolean();
        CountDownLatch answer = new CountDownLatch(1);
        // The quote stub for the held stock blocks on the latch until the test releases it, so the
        // grid can be laid out while that request is still outstanding.
        Config.SINASTOCKURL = serve(path -> {
            if (!path.endsWith("s_sh600000")) {
                return null;
            }
            asked.set(true);
            await(answer);
            return "var hq_str_s_sh600000=\"浦发银行,7.60,0.08,1.06,0,0\";";
        }) + "/hq/list=";
        TransactionAty tab = open(TransactionAty.class, new Intent(RuntimeEnvironment.getApplication(), TransactionAty.class));
        GridView today = tab.findViewById(R.id.gv_today);
        waitUntil("the quote request", asked::get);
        // Forces a layout pass of the grid while its quote has not yet arrived.
        today.requestLayout();
        settle();
        answer.countDown();
        // Once the quote lands the grid shows the holding and the add cell.
        waitUntil("the quoted grid", () -> today.getCount() == 2);
        assertCell(today, 0, "浦发银行", "600000", "0.00%", "自主买入");
    }

    @Test
    public void holdingWhoseQuoteHasNoFieldsLeavesTheScreenRunning() {
        createUser("13900000018", "secret", true);
        logIn("13900000018", "secret");
        buy("600000", 100);
        AtomicBoolean asked = new AtomicBoolean();
        // the quote service's answer for a delisted or unknown code
        Config.SINASTOCKURL = serve(path -> {
            if (!path.endsWith("s_sh600000")) {
                return null;
            }
            asked.set(true);
            // An empty quote string, with no comma-separated fields to read.
            return "var hq_str_s_sh600000=\"\";";
        }) + "/hq/list=";
        TransactionAty tab = open(TransactionAty.class, new Intent(RuntimeEnvironment.getApplication(), TransactionAty.class));
        waitUntil("the quote request", asked::get);
        waitForReplies();
        // Still running after the empty quote: cash reads 10000 − 100 frozen for the 100-share lot
        // = 9900.
        assertEquals("9900.00", text(tab, R.id.tv_content_right));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "de-rDE")
    public void holdingsDetailAndSellWorkWhereTheDecimalSeparatorIsAComma() {
        createUser("13900000019", "secret", true);
        logIn("13900000019", "secret");
        buy("600000", 100);
        TransactionAty tab = open(TransactionAty.class, new Intent(RuntimeEnvironment.getApplication(), TransactionAty.class));
        GridView today = tab.findViewById(R.id.gv_today);
        waitUntil("the quoted grid", () -> today.getCount() == 2);
        assertCell(today, 0, "浦发银行", "600000", "0,00%", "自主买入");
        row(today, 0).performClick();
        TransactionDetailAty detail = follow(TransactionDetailAty.class, tab);
        waitUntil("the live profit", () -> text(detail, R.id.tv_profit).equals("0,00"));
        leave(detail);
        SellStockAty sell = open(SellStockAty.class, stockIntent(SellStockAty.class, "浦发银行", "600000"));
        waitUntil("the holding", () -> text(sell, R.id.tv_buyPrice).equals("7,60"));
        assertEquals("0,00", text(sell, R.id.tv_profit));
        leave(sell);
    }

    @Test
    public void detailRecordsEmptyWhenTheirReloadIsMalformed() {
        createUser("13900000020", "secret", true);
        logIn("13900000020", "secret");
        buy("600000", 100);
        TransactionDetailAty detail = open(TransactionDetailAty.class, stockIntent(TransactionDetailAty.class, "浦发银行", "600000"));
        ListView records = detail.findViewById(R.id.listView);
        // Waits until the single record is on screen, as a row view, before the server is swapped.
        waitUntil("the record's row", () -> records.getChildCount() == 1);
        // Every path now answers a success code with an empty message object, which lacks the
        // records the detail expects.
        Config.baseUrl = serve(path -> "{\"code\":0,\"message\":{}}");
        leave(detail);
        comeBack(detail);
        waitUntil("the malformed records", () -> records.getAdapter().getCount() == 0);
        settle();
        // Taps where the old row was drawn, once the list has emptied.
        tap(records, 10, 10);   // where the row was
        assertEquals(0, records.getChildCount());
        leave(detail);
    }

    /**
     * Checks one grid cell's four texts; the add cell has all four empty.
     */
    private static void assertCell(GridView grid, int i, String name, String code, String gain, String action) {
        View c = row(grid, i);
        assertEquals(name, ((TextView) c.findViewById(R.id.tv_stockName)).getText().toString());
        assertEquals(code, ((TextView) c.findViewById(R.id.tv_stockCode)).getText().toString());
        assertEquals(gain, ((TextView) c.findViewById(R.id.tv_percentage)).getText().toString());
        assertEquals(action, ((TextView) c.findViewById(R.id.tv_action)).getText().toString());
    }

    private static void expectToast(String expected) {
        waitUntil("toast " + expected, () -> expected.equals(lastToast()));
        // Clearing the toasts keeps a later expectation from matching this one.
        ShadowToast.reset();
    }

    /**
     * Types a stock code once the app has no request out and no reply waiting: a quote of the old
     * code (the screen also asks every 5 s) that lands after the new code is typed would take the
     * place of the new code's first quote, which sets the shares.
     */
    private static void typeCode(BuyStockAty buy, String code) {
        waitForReplies();
        type(buy, R.id.ed_stockCode, code);
    }

    private static JSONObject assets() {
        // Reads the assets through the app's client in the logged-in session, straight from the
        // server rather than from a screen.
        return JSON.parseObject(appCall("GET", false, Config.assetsRoute));
    }

    /** Buys through the app's own network client, in the logged-in session (setup). */
    private static void buy(String code, int num) {
        appCall("POST", true, Config.buyRoute, "stock", code, "num", String.valueOf(num));
    }

}
