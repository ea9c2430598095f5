/*
 * Checks the account screen and the screens it opens against the local test server: vouchers,
 * binding and changing the payout account, withdrawing, and recharging. Each test uses openAccount
 * to register a new user under its own phone, log in and open the account screen from the Mine
 * tab. A new user starts with a balance of 10000.00 and one 50 voucher. Tests move the server's
 * clock forward with setClock to expire vouchers or to order records. Screens are left and brought
 * back with leave and comeBack so that they ask the server again.
 */
package com.android.moneymiao.fortunecat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.UI.HomeAty;
import com.android.moneymiao.fortunecat.UI.Mine.Account.AccountAty;
import com.android.moneymiao.fortunecat.UI.Mine.Account.BindAliPayAty;
import com.android.moneymiao.fortunecat.UI.Mine.Account.CashAty;
import com.android.moneymiao.fortunecat.UI.Mine.Account.RechargeAty;
import com.android.moneymiao.fortunecat.UI.Mine.Account.RechargeRecordAty;
import com.android.moneymiao.fortunecat.UI.Mine.Account.VocherAty;
import com.android.moneymiao.fortunecat.UI.Mine.MineAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;

import java.time.Clock;
import java.time.Duration;

import org.junit.Test;

/** The account screen and the screens it opens. */
public class AccountTest extends AppTestBase {

    @Test
    public void accountShowsBalancesAndUsableVoucherTotalAndVouchersByState() {
        AccountAty account = openAccount("13700000001");
        // The total counts only vouchers that are still usable. The new user's single voucher
        // gives 50.
        waitUntil("the voucher total", () -> text(account, R.id.tv_voucher).equals("50元"));
        waitUntil("the balances", () -> text(account, R.id.tv_total_money).equals("10000.00"));
        assertEquals("0.00", text(account, R.id.tv_frozenMoney));
        assertEquals("10000.00", text(account, R.id.tv_extractableMoney));

        click(account, R.id.cell_voucher);
        VocherAty vouchers = follow(VocherAty.class);
        ListView list = vouchers.findViewById(R.id.listView);
        waitUntil("the vouchers", () -> list.getAdapter().getCount() == 1);
        View usable = row(list, 0);
        assertEquals("50", ((TextView) usable.findViewById(R.id.tv_value)).getText().toString());
        assertTrue(((TextView) usable.findViewById(R.id.tv_date)).getText().toString().startsWith("有效期至20"));
        // A usable voucher hides its state label.
        assertEquals(View.INVISIBLE, usable.findViewById(R.id.tv_useState).getVisibility());
        leave(vouchers);

        // Forty days later the voucher has expired. Leaving and returning makes the account screen
        // reload the total.
        server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(40)));
        leave(account);
        comeBack(account);
        // The expired voucher is still listed, as the next screen shows, but it no longer adds to
        // the total.
        waitUntil("an expired voucher not counted", () -> text(account, R.id.tv_voucher).equals("0元"));
        click(account, R.id.cell_voucher);
        VocherAty later = follow(VocherAty.class);
        ListView laterList = later.findViewById(R.id.listView);
        waitUntil("the vouchers", () -> laterList.getAdapter().getCount() == 1);
        TextView state = row(laterList, 0).findViewById(R.id.tv_useState);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("已过期", state.getText().toString());
    }

    @Test
    public void bindThenChangeAlipay() {
        AccountAty account = openAccount("13700000002");
        click(account, R.id.cell_alipay);
        BindAliPayAty bind = follow(BindAliPayAty.class);
        // An empty account name is refused on the device first.
        click(bind, R.id.btn_commit);
        assertEquals("支付宝账号不能为空", lastToast());
        type(bind, R.id.ed_account, "cat@pay.example");
        click(bind, R.id.btn_commit);
        waitUntil("the binding", bind::isFinishing);
        assertEquals("设置成功", lastToast());
        leave(bind);
        leave(account);
        comeBack(account);
        assertEquals("cat@pay.example", text(account, R.id.tv_alipay));

        click(account, R.id.cell_alipay);
        BindAliPayAty change = follow(BindAliPayAty.class);
        // A 4-digit phone is refused on the device before any request goes out.
        type(change, R.id.ed_phone, "2345");
        click(change, R.id.btn_commit);
        assertEquals("请输入正确手机号", lastToast());
        type(change, R.id.ed_newAccount, "new@pay.example");
        type(change, R.id.ed_phone, "13700000002");
        click(change, R.id.btn_commit);
        waitUntil("the change", change::isFinishing);
        assertEquals("修改成功", lastToast());
        // A successful change also updates the cached user in DataCenter.
        assertEquals("new@pay.example", DataCenter.sharedInstance().getUser().getAlipay());
        // The server logs the change together with the phone typed on the change screen.
        assertTrue(server.log().contains("Alipay of 13700000002 changed to new@pay.example: 手机号为，13700000002QQ号为"));
    }

    @Test
    public void withdrawReloadsTheBalanceAndRecordsListNewestFirst() {
        AccountAty account = openAccount("13700000003");
        click(account, R.id.btn_draw);
        CashAty cash = follow(CashAty.class);
        waitUntil("the balance", () -> text(cash, R.id.tv_money).equals("10000.00"));
        click(cash, R.id.btn_recharge);
        assertEquals("请输入要提取的金额", lastToast());
        // 20000 is more than the 10000.00 balance, so the server refuses it.
        type(cash, R.id.ed_money, "20000");
        click(cash, R.id.btn_recharge);
        waitUntil("the refusal", () -> "您的可用余额不足，请充值后再试哦！".equals(lastToast()));
        type(cash, R.id.ed_money, "100");
        click(cash, R.id.btn_recharge);
        // After a success the screen reloads the balance: 10000 − 100 = 9900.00.
        waitUntil("the reloaded balance", () -> text(cash, R.id.tv_money).equals("9900.00"));
        assertEquals("提现成功", lastToast());
        // The server clock moves an hour ahead so the second withdrawal is clearly newer, which
        // fixes the list order checked below.
        server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofHours(1)));
        type(cash, R.id.ed_money, "200.5");
        click(cash, R.id.btn_recharge);
        // 9900.00 − 200.5 = 9699.50.
        waitUntil("the second withdrawal", () -> text(cash, R.id.tv_money).equals("9699.50"));
        leave(cash);

        click(account, R.id.cell_recharge);
        RechargeRecordAty records = follow(RechargeRecordAty.class);
        ListView list = records.findViewById(R.id.listView);
        // Two records, newest first. The newest shows in red with the in-progress tag, and amounts
        // use two decimals.
        waitUntil("the records", () -> list.getAdapter().getCount() == 2);
        TextView newest = row(list, 0).findViewById(R.id.tv_money);
        assertEquals("200.50元", newest.getText().toString());
        assertEquals(Color.RED, newest.getCurrentTextColor());
        assertEquals("提现处理中...", ((TextView) row(list, 0).findViewById(R.id.tv_tag)).getText().toString());
        assertEquals("100.00元", ((TextView) row(list, 1).findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void rechargeIsHandedToBillingWhichAnswersUnpaid() {
        AccountAty account = openAccount("13700000004");
        click(account, R.id.btn_recharge);
        RechargeAty recharge = follow(RechargeAty.class);
        click(recharge, R.id.btn_pay);
        assertEquals("请输入要充值的金额", lastToast());
        type(recharge, R.id.ed_money, "100");
        click(recharge, R.id.btn_pay);
        // Paying only reports an unpaid state, both on the screen and as a toast.
        assertEquals("充值未支付，余额未变", text(recharge, R.id.tv_payState));
        assertEquals("充值未支付，余额未变", lastToast());
        leave(recharge);
        leave(account);
        comeBack(account);
        settle();
        // Back on the account screen, the balance is still the starting 10000.00.
        assertEquals("10000.00", text(account, R.id.tv_total_money));
    }

    /** A new user signs in and opens 我的账户 from the Mine tab (the cell is hidden; a click still opens it). */
    private AccountAty openAccount(String phone) {
        createUser(phone, "secret", false);
        HomeAty home = logIn(phone, "secret");
        // The Mine tab's screen is embedded in HomeAty, so currentTab switches to the tab and
        // fetches it from HomeAty's activity manager.
        MineAty mine = (MineAty) currentTab(home, HomeAty.TAB_MINE);
        mine.findViewById(R.id.cell_account).performClick();
        // The tab's screen was never opened through open, so it is passed to follow as the sender
        // to watch.
        return follow(AccountAty.class, mine);
    }
}
