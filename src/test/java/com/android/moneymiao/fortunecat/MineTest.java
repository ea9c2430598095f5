/*
 * Exercises the Mine tab and the screens it leads to (login gating, profile editing, the personal
 * record page, performance figures, settings, logout and sharing) by driving real activities under
 * Robolectric against the base class's test server. Tests create users and trades on the server,
 * sometimes shifting its clock to backdate or postdate a trade, then assert on views, toasts,
 * started intents and DataCenter state. The helpers at the end settle before reading the header
 * fragment, hand a finished screen's result to its tab through the tab host, and fill in the
 * change-password form.
 */
package com.android.moneymiao.fortunecat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.UI.Discover.GuideListAty;
import com.android.moneymiao.fortunecat.UI.HomeAty;
import com.android.moneymiao.fortunecat.UI.Login.LoginAty;
import com.android.moneymiao.fortunecat.UI.Login.RegisterAty;
import com.android.moneymiao.fortunecat.UI.Mine.DeclarationAty;
import com.android.moneymiao.fortunecat.UI.Mine.FeedbackAty;
import com.android.moneymiao.fortunecat.UI.Mine.LoginFragment.MineLoginFragment;
import com.android.moneymiao.fortunecat.UI.Mine.LoginFragment.MineUnLoginFragment;
import com.android.moneymiao.fortunecat.UI.Mine.MineAty;
import com.android.moneymiao.fortunecat.UI.Mine.PerformanceAty;
import com.android.moneymiao.fortunecat.UI.Mine.PersonalInfo.EditPersonal.ChangeNameAty;
import com.android.moneymiao.fortunecat.UI.Mine.PersonalInfo.EditPersonal.EditPersonalAty;
import com.android.moneymiao.fortunecat.UI.Mine.PersonalInfo.PersonalInfoAty;
import com.android.moneymiao.fortunecat.UI.Mine.Setting.AboutAty;
import com.android.moneymiao.fortunecat.UI.Mine.Setting.ChangePasswordAty;
import com.android.moneymiao.fortunecat.UI.Mine.Setting.SettingActivity;
import com.android.moneymiao.fortunecat.UI.Share.ShareAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;

import java.time.Clock;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Mine, edit profile, personal page, performance, settings and share. */
public class MineTest extends AppTestBase {

    @Test
    public void mineHeaderFollowsLoginAndCellsAreGated() {
        createUser("13900000001", "secret1", false);
        startApp();
        // The user exists but is not logged in, so the home screen opens with the logged-out
        // header.
        HomeAty home = open(HomeAty.class, new Intent(RuntimeEnvironment.getApplication(), HomeAty.class));
        MineAty mine = (MineAty) currentTab(home, HomeAty.TAB_MINE);
        assertTrue(header(mine) instanceof MineUnLoginFragment);

        // While logged out, the left button and the transaction-record cell both lead to login,
        // and each login intent is tagged with MineAty as its origin.
        click(mine, R.id.btn_left);
        assertEquals("MineAty", expectStarted(LoginAty.class, mine).getStringExtra("fromAty"));
        mine.findViewById(R.id.cell_transactionrecord).performClick();
        assertEquals("MineAty", expectStarted(LoginAty.class, mine).getStringExtra("fromAty"));
        click(mine, R.id.btn_register);
        assertEquals("MineAty", expectStarted(RegisterAty.class, mine).getStringExtra("fromAty"));

        click(mine, R.id.btn_login);
        // Logging in is done through the real login screen so that its result code can be checked.
        LoginAty login = follow(LoginAty.class, mine);
        type(login, R.id.et_phone, "13900000001");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        waitUntil("the login", login::isFinishing);
        // The login screen finishes with RESULT_OK once the server accepts the phone and password.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // That result is handed to the mine tab through the home tab host, after which the header
        // switches to the logged-in fragment.
        resultToTab(home, HomeAty.TAB_MINE, Activity.RESULT_OK);
        assertTrue(header(mine) instanceof MineLoginFragment);
        assertEquals("13900000001", text(mine, R.id.tv_userName));

        // Once logged in, the same cell opens the personal page instead of login.
        mine.findViewById(R.id.cell_transactionrecord).performClick();
        expectStarted(PersonalInfoAty.class, mine);
        click(mine, R.id.cell_problem);
        Intent faq = expectStarted(GuideListAty.class, mine);
        assertEquals("FQ", faq.getStringExtra("tag"));
        assertEquals("常见问题", faq.getStringExtra("title"));
        // The left button now opens settings instead of login.
        click(mine, R.id.btn_left);
        expectStarted(SettingActivity.class, mine);
    }

    @Test
    public void editProfileSavesNameAndSignatureWithinTheirLimits() {
        createUser("13900000002", "secret2", false);
        HomeAty home = logIn("13900000002", "secret2");
        MineAty mine = (MineAty) currentTab(home, HomeAty.TAB_MINE);
        click(mine, R.id.cell_userName);
        EditPersonalAty edit = follow(EditPersonalAty.class, mine);
        // Before any change the name shown is the user's phone number.
        assertEquals("13900000002", text(edit, R.id.tv_name));

        click(edit, R.id.cell_name);
        ChangeNameAty name = follow(ChangeNameAty.class);
        // Eleven characters, one over the 10-character limit: a toast is shown and the screen
        // stays open.
        type(name, R.id.ed_declaration, "一二三四五六七八九十一");
        click(name, R.id.btn_right);
        assertEquals("昵称字数超过10字限制", lastToast());
        assertFalse(name.isFinishing());
        type(name, R.id.ed_declaration, "小喵");
        click(name, R.id.btn_right);
        // A valid name finishes the screen only after the save completes, so isFinishing is
        // polled.
        waitUntil("the name to be saved", name::isFinishing);
        leave(name);

        click(edit, R.id.cell_signature);
        DeclarationAty sign = follow(DeclarationAty.class);
        // new char[201] holds 201 NUL characters, and replace turns them into 201 copies of 涨, one
        // past the 200-character limit.
        type(sign, R.id.ed_declaration, new String(new char[201]).replace('\0', '涨'));
        click(sign, R.id.btn_right);
        assertEquals("宣言字数超过200字限制", lastToast());
        type(sign, R.id.ed_declaration, "稳健投资");
        click(sign, R.id.btn_right);
        waitUntil("the signature to be saved", sign::isFinishing);
        leave(sign);

        leave(edit);
        // Coming back to the edit screen makes it show the saved name and signature.
        comeBack(edit);
        assertEquals("小喵", text(edit, R.id.tv_name));
        assertEquals("稳健投资", text(edit, R.id.tv_signature));
        assertEquals("小喵", DataCenter.sharedInstance().getUser().getNick_name());
        // A fresh server sign-in returns the stored user, which must carry both saved fields.
        String onServer = serverPost(Config.signinRoute, "phone", "13900000002", "password", "secret2");
        assertTrue(onServer, onServer.contains("\"nick_name\":\"小喵\"") && onServer.contains("\"signature\":\"稳健投资\""));

        // no cookie stored yet for the server's address (here its other name): a change is
        // refused, not a crash
        click(edit, R.id.cell_name);
        ChangeNameAty again = follow(ChangeNameAty.class);
        type(again, R.id.ed_declaration, "大喵");
        // The host is swapped after typing and before the tap, so only the save request goes to
        // the other name.
        Config.baseUrl = Config.baseUrl.replace("127.0.0.1", "localhost");
        click(again, R.id.btn_right);
        // The server's refusal text reaches the user as a toast, and the local nick name stays the
        // earlier one.
        waitUntil("the refusal", () -> "CSRF verification failed".equals(lastToast()));
        assertEquals("小喵", DataCenter.sharedInstance().getUser().getNick_name());
    }

    @Test
    public void personalPageListsRecordsOfEachPeriod() {
        createUser("13900000003", "secret3", false);
        HomeAty home = logIn("13900000003", "secret3");
        // The 600036 buy is dated 60 days back, then the clock is restored so the 600000 buy
        // carries today's date.
        server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-60)));
        appCall("POST", true, Config.buyRoute, "stock", "600036", "num", "100");
        server.setClock(Clock.systemDefaultZone());
        appCall("POST", true, Config.buyRoute, "stock", "600000", "num", "100");

        MineAty mine = (MineAty) currentTab(home, HomeAty.TAB_MINE);
        mine.findViewById(R.id.cell_transactionrecord).performClick();
        PersonalInfoAty page = follow(PersonalInfoAty.class, mine);
        assertEquals("13900000003", text(page, R.id.tv_name));
        ListView list = page.findViewById(R.id.listView);
        // The default period lists both buys.
        waitUntil("the records", () -> list.getAdapter().getCount() == 2);
        // Row 0 is today's 600000 buy, ahead of the older 600036 one.
        assertEquals("浦发银行", rowText(list, 0, R.id.tv_name));
        assertEquals("（600000）", rowText(list, 0, R.id.tv_code));
        assertEquals("买入", rowText(list, 0, R.id.tv_action));
        assertEquals("招商银行", rowText(list, 1, R.id.tv_name));

        // One month leaves out the 60-day-old buy.
        click(page, R.id.tv_month);
        waitUntil("one month", () -> list.getAdapter().getCount() == 1);
        assertEquals("浦发银行", rowText(list, 0, R.id.tv_name));
        click(page, R.id.tv_threemonth);
        waitUntil("three months", () -> list.getAdapter().getCount() == 2);
        // The three-month list holds both buys again but puts 招商银行 first, unlike the default list.
        assertEquals("招商银行", rowText(list, 0, R.id.tv_name));
        click(page, R.id.tv_year);
        // The year view holds the same two rows, so there is no count change to wait for; settling
        // and then reading the count is used instead.
        settle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void performanceShowsProfitsRankAndShares() {
        createUser("13900000004", "secret4", false);
        createUser("13900000005", "secret5", false);
        // Three users exist, so the rank sentence compares this user against others.
        createUser("13900000006", "secret6", false);
        // no session, so the figures are refused: sharing waits for them and starts nothing
        startApp();
        // Opened with no session, the screen's figure requests are refused.
        PerformanceAty refused = open(PerformanceAty.class, new Intent(RuntimeEnvironment.getApplication(), PerformanceAty.class));
        settle();
        click(refused, R.id.btn_share);
        // With no figures loaded, the share button starts nothing.
        assertNull(shadowOf(refused).getNextStartedActivity());

        HomeAty home = logIn("13900000004", "secret4");
        MineAty mine = (MineAty) currentTab(home, HomeAty.TAB_MINE);
        mine.findViewById(R.id.cell_performance).performClick();
        PerformanceAty before = follow(PerformanceAty.class, mine);
        waitUntil("the rank", () -> text(before, R.id.tv_state).length() > 0);
        // Before any trade the rank sentence still reads 66% for this user.
        assertEquals("您的投资能力击败了66%的人，被封为“股神”", text(before, R.id.tv_state));
        leave(before);

        appCall("POST", true, Config.buyRoute, "stock", "600000", "num", "100");
        // The sell runs one day after the buy, giving two dealing days.
        server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(1)));
        appCall("POST", true, Config.sellRoute, "stock", "600000");
        mine.findViewById(R.id.cell_performance).performClick();
        PerformanceAty after = follow(PerformanceAty.class, mine);
        // Both fields are polled because they arrive from separate answers; the state switches to
        // the average wording only after the trade.
        waitUntil("the figures", () -> text(after, R.id.tv_dealdays).length() > 0
                && text(after, R.id.tv_state).contains("平均"));
        // Total income and the week and month incomes all equal the single round trip's result,
        // -5.76.
        assertEquals("-5.76", text(after, R.id.tv_total_income));
        assertEquals("2", text(after, R.id.tv_dealdays));
        assertEquals("-0.76", text(after, R.id.tv_incomePerDayPercentage));
        assertEquals("-5.76", text(after, R.id.tv_weekIncome));
        assertEquals("-5.76", text(after, R.id.tv_monthIncome));
        assertEquals("您的投资能力低于平均水平", text(after, R.id.tv_state));
        click(after, R.id.btn_share);
        // The share text is built from the loaded figures, the two days and the -0.76% average.
        assertTrue(expectStarted(ShareAty.class).getStringExtra("contentStr").contains("已经2天啦，平均每笔收益-0.76%"));
    }

    @Test
    public void settingsChangePasswordFeedbackAboutAndGrade() {
        createUser("13900000007", "secret7", false);
        HomeAty home = logIn("13900000007", "secret7");
        MineAty mine = (MineAty) currentTab(home, HomeAty.TAB_MINE);
        click(mine, R.id.btn_left);
        SettingActivity setting = follow(SettingActivity.class, mine);

        click(setting, R.id.cell_changePassword);
        ChangePasswordAty password = follow(ChangePasswordAty.class);
        // A three-character new password is rejected locally with a toast.
        fill(password, "secret7", "123", "123");
        assertEquals("请输入正确密码位数", lastToast());
        fill(password, "secret7", "newpass7", "newpass8");
        // Mismatched new and confirm passwords are rejected locally as well.
        assertEquals("两次输入的密码不同，请重新输入", lastToast());
        fill(password, "wrong77", "newpass7", "newpass7");
        // A wrong old password passes the local checks and is refused by the server, whose message
        // becomes the toast.
        waitUntil("the server's refusal", () -> "old password is wrong".equals(lastToast()));
        fill(password, "secret7", "newpass7", "newpass7");
        waitUntil("the change", password::isFinishing);
        assertEquals("修改密码成功", lastToast());
        // After the change the server accepts the new password and refuses the old one with its
        // own message.
        assertTrue(serverPost(Config.signinRoute, "phone", "13900000007", "password", "newpass7").contains("13900000007"));
        assertEquals("phone or password is wrong", serverPost(Config.signinRoute, "phone", "13900000007", "password", "secret7"));

        click(setting, R.id.cell_feedback);
        FeedbackAty feedback = follow(FeedbackAty.class);
        click(feedback, R.id.btn_bottom);
        // An empty description is refused with a toast before anything is sent.
        assertEquals("空的反馈信息无法提交", lastToast());
        type(feedback, R.id.ed_description, "希望增加港股");
        click(feedback, R.id.btn_bottom);
        waitUntil("the feedback", feedback::isFinishing);
        assertEquals("提交反馈成功", lastToast());
        // The server log records the feedback with the FB tag, the user's phone and the text.
        assertTrue(server.log().contains("Feedback FB from 13900000007 (): 希望增加港股"));

        click(setting, R.id.cell_about);
        AboutAty about = follow(AboutAty.class);
        assertEquals("招财喵 1.0", text(about, R.id.tv_version));
        waitUntil("the copyright", () -> text(about, R.id.tv_company).equals("招财喵模拟交易 版权所有"));

        click(setting, R.id.tv_setting_share);
        assertEquals("快来炒股赚钱啦~", expectStarted(ShareAty.class, setting).getStringExtra("titleStr"));
        click(setting, R.id.cell_grade);
        Intent market = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Grading opens the market page for this app's own package name.
        assertEquals("market://details?id=" + setting.getPackageName(), market.getDataString());
    }

    @Test
    public void logOutClearsUserAndFollowedListAndSwapsMineHeader() {
        createUser("13900000008", "secret8", false);
        HomeAty home = logIn("13900000008", "secret8");
        MineAty mine = (MineAty) currentTab(home, HomeAty.TAB_MINE);
        assertTrue(header(mine) instanceof MineLoginFragment);
        click(mine, R.id.btn_left);
        SettingActivity setting = follow(SettingActivity.class, mine);
        // Logging out finishes settings only after the logout completes.
        click(setting, R.id.btn_unLogin);
        waitUntil("the logout", setting::isFinishing);
        assertFalse(DataCenter.sharedInstance().isUserLogin());
        // Logout clears both the user and the followed-stock list in DataCenter.
        assertTrue(DataCenter.sharedInstance().getFocusStockList().isEmpty());
        assertEquals(10000, shadowOf(setting).getResultCode());
        // The settings screen's result code is handed to the mine tab, which then swaps back to
        // the logged-out header.
        resultToTab(home, HomeAty.TAB_MINE, 10000);
        assertTrue(header(mine) instanceof MineUnLoginFragment);
    }

    @Test
    public void shareHandsTitleTextAndLinkToEachPlatform() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareAty.class)
                .putExtra("titleStr", "标题").putExtra("contentStr", "内容").putExtra("urlStr", "http://share.example/x");
        ShareAty share = open(ShareAty.class, i);
        // buttons and platforms are parallel arrays: each button's toast names the platform at the
        // same index.
        int[] buttons = {R.id.imageButton_weixin, R.id.imageButton_pyq, R.id.imageButton_weibo,
                R.id.imageButton_qq, R.id.imageButton_qqzone, R.id.imageButton_renren};
        String[] platforms = {"WEIXIN", "WEIXIN_CIRCLE", "SINA", "QQ", "QZONE", "RENREN"};
        for (int b = 0; b < buttons.length; b++) {
            click(share, buttons[b]);
            Intent chooser = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the actual SEND intent as its EXTRA_INTENT.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
            // The text joins the content and the link with a newline; the title goes in the
            // subject.
            assertEquals("内容\nhttp://share.example/x", send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(platforms[b] + " 分享成功啦", lastToast());
        }
    }

    // ---- helpers ----

    private static Fragment header(MineAty mine) {
        // Settling first lets pending fragment transactions commit before the header is read.
        settle();
        return mine.getSupportFragmentManager().findFragmentById(R.id.userInfo);
    }

    /** The system hands a result for a tab's screen to the tab host, which passes it on to the tab. */
    private static void resultToTab(HomeAty home, String tag, int resultCode) {
        // Calls the activity's dispatchActivityResult by reflection with the tab's tag as the
        // target id, request code 0, no data, no caller and "result" as the reason, so the tab
        // host forwards the result to that tab.
        ReflectionHelpers.callInstanceMethod(home, "dispatchActivityResult",
                ClassParameter.from(String.class, tag), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, null),
                ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
        // Settling lets the tab act on the result, such as swapping the header, before the caller
        // checks it.
        settle();
    }

    private static void fill(ChangePasswordAty a, String old, String fresh, String confirm) {
        type(a, R.id.ed_oldPassword, old);
        type(a, R.id.ed_newPassword, fresh);
        type(a, R.id.ed_confirm, confirm);
        // The sure button sends all three fields together, so each call checks one combination of
        // old, new and confirm.
        click(a, R.id.btn_sure);
    }

}
