/*
 * Drives sign-up, phone verification, log in and password reset through the real screens against
 * the local test server from AppTestBase. Each test starts the app with startApp, reaches the
 * login screen, and opens each next screen from the intent the previous one sent. The tests check
 * what the screens show: toasts, screens started and screens finishing. They also check what the
 * server then holds, by posting to it as a second client with serverPost. sendCode is the shared
 * step that requests a code and waits for the resend button's countdown.
 */
package com.android.moneymiao.fortunecat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.UI.HomeAty;
import com.android.moneymiao.fortunecat.UI.Login.ForgetPasswordAty;
import com.android.moneymiao.fortunecat.UI.Login.LoginAty;
import com.android.moneymiao.fortunecat.UI.Login.RegisterAty;
import com.android.moneymiao.fortunecat.UI.Login.SetPasswordAty;
import com.android.moneymiao.fortunecat.UI.Login.VerificationAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, phone verification, log in and forgotten password. */
public class AccountFlowTest extends AppTestBase {

    /**
     * AppTestBase builds a new server before every test, so each test can reuse this number
     * without meeting earlier accounts.
     */
    private static final String PHONE = "13900000001";

    @Test
    public void registerThenVerifyLogsInAndOpensHome() {
        LoginAty login = (LoginAty) startApp();
        click(login, R.id.btn_right);
        RegisterAty register = follow(RegisterAty.class);
        type(register, R.id.et_phone, PHONE);
        type(register, R.id.et_password, "secret1");
        click(register, R.id.cb_hasReadTheProtocol);
        click(register, R.id.btn_register);

        // Registering must open verification tagged with the screen it came from.
        Intent toVerify = expectStarted(VerificationAty.class);
        assertEquals("RegisterAty", toVerify.getStringExtra("fromAty"));
        // Signing in as a second client proves the server already holds the account, before any
        // verification.
        assertTrue(serverPost(Config.signinRoute, "phone", PHONE, "password", "secret1").contains(PHONE));
        VerificationAty verify = open(VerificationAty.class, toVerify);
        // Reached from registration, the verification screen does not let the user skip.
        assertFalse(verify.findViewById(R.id.btn_skip).isClickable());
        sendCode(verify, PHONE);
        type(verify, R.id.et_verify, smsCode(PHONE));
        click(verify, R.id.btn_done);

        follow(HomeAty.class);
        assertTrue(verify.isFinishing());
        assertEquals(PHONE, DataCenter.sharedInstance().getUser().getPhone());
        assertTrue(DataCenter.sharedInstance().getUser().isIs_verify());
        // The result runs back through the register and login screens, which both close.
        shadowOf(register).receiveResult(toVerify, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
        // The login screen had started registration with fromAty set to LoginAty, so the test
        // rebuilds that request to hand back the result.
        shadowOf(login).receiveResult(new Intent(login, RegisterAty.class).putExtra("fromAty", "LoginAty"),
                Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerRefusesBadInputAndATakenPhone() {
        createUser(PHONE, "secret1", false);
        RegisterAty register = open(RegisterAty.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterAty.class).putExtra("fromAty", "LoginAty"));
        // Columns: phone, password, whether the protocol box should be ticked, expected toast. The
        // rows give a 10-digit phone, a 5-character password, an unticked box, and the phone that
        // createUser already registered.
        String[][] cases = {
                {"1390000000", "secret1", "true", "请输入正确手机号"},
                {"13900000002", "12345", "true", "请输入正确密码位数"},
                {"13900000002", "secret1", "false", "注册招财喵账号需要同意服务协议"},
                {PHONE, "secret2", "true", "该手机号已被注册，请重新输入"},
        };
        for (String[] c : cases) {
            ShadowToast.reset();
            type(register, R.id.et_phone, c[0]);
            type(register, R.id.et_password, c[1]);
            // A click flips the box, so it is clicked only when its state differs from the wanted
            // one.
            if (((CheckBox) register.findViewById(R.id.cb_hasReadTheProtocol)).isChecked() != Boolean.parseBoolean(c[2])) {
                click(register, R.id.cb_hasReadTheProtocol);
            }
            click(register, R.id.btn_register);
            waitUntil(c[3], () -> ShadowToast.shownToastCount() > 0);
            // Settling after the first toast gives a second toast time to appear, so the count
            // check below proves there was exactly one.
            settle();
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(c[3], lastToast());
        }
        // None of the refused attempts started verification.
        assertNull(shadowOf(register).getNextStartedActivity());
        // The number used in the local checks was never registered, so sign-in as that phone still
        // fails.
        assertEquals("phone or password is wrong",
                serverPost(Config.signinRoute, "phone", "13900000002", "password", "secret1"));
    }

    @Test
    public void verificationSendsCountsDownAndMarksTheUserVerified() {
        createUser(PHONE, "secret1", false);
        logIn(PHONE, "secret1");
        assertFalse(DataCenter.sharedInstance().getUser().isIs_verify());
        // As the holdings screen's 认证 gate starts it.
        VerificationAty verify = open(VerificationAty.class,
                new Intent(RuntimeEnvironment.getApplication(), VerificationAty.class).putExtra("fromAty", "TransactionAty"));
        sendCode(verify, PHONE);
        String code = smsCode(PHONE);

        // Only the last digit changes, raised by one modulo 10, so a code ending in 9 is sent
        // ending in 0. The wrong code differs from the real one in that single place.
        type(verify, R.id.et_verify, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        click(verify, R.id.btn_done);
        waitUntil("the server's refusal", () -> "verify code is wrong".equals(lastToast()));
        assertFalse(verify.isFinishing());
        assertFalse(DataCenter.sharedInstance().getUser().isIs_verify());

        type(verify, R.id.et_verify, code);
        click(verify, R.id.btn_done);
        waitUntil("the verification", verify::isFinishing);
        assertEquals("验证成功", lastToast());
        assertTrue(DataCenter.sharedInstance().getUser().isIs_verify());
        // The server itself now reports the user as verified, not only the app's cache.
        assertTrue(serverPost(Config.signinRoute, "phone", PHONE, "password", "secret1").contains("\"is_verify\":true"));
    }

    @Test
    public void logInStoresTheUserAndFetchesTheFollowedStocks() {
        createUser(PHONE, "secret1", false);
        LoginAty login = (LoginAty) startApp();
        // The stocks this user followed earlier, on this client.
        appCall("POST", false, Config.signinRoute, "phone", PHONE, "password", "secret1");
        // The codes are joined with a dash. The assertions below expect them back in the same
        // order.
        appCall("POST", true, Config.updateSubstocksRoute, "stocks", "600036-000001");
        // Calls made directly through NetworkUtil do not change DataCenter's login state.
        assertFalse(DataCenter.sharedInstance().isUserLogin());

        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        follow(HomeAty.class);
        assertTrue(login.isFinishing());
        assertEquals(PHONE, DataCenter.sharedInstance().getUser().getPhone());
        // The followed stocks arrive after HomeAty opens, so the test waits for them.
        waitUntil("the followed stocks", () -> DataCenter.sharedInstance().getFocusStockList().size() == 2);
        assertEquals("600036", DataCenter.sharedInstance().getFocusStockList().get(0).getCode());
        assertEquals("000001", DataCenter.sharedInstance().getFocusStockList().get(1).getCode());
    }

    @Test
    public void logInRefusesABadPhoneAndAWrongPassword() {
        createUser(PHONE, "secret1", false);
        LoginAty login = (LoginAty) startApp();
        // A number that does not start with 1 is refused on the device: the toast is checked right
        // after the click, with no wait for the server.
        type(login, R.id.et_phone, "2390000000");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        assertEquals("请输入正确手机号", lastToast());

        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, "secret9");
        click(login, R.id.btn_login);
        waitUntil("the server's refusal", () -> "phone or password is wrong".equals(lastToast()));
        // Settling lets any late start of HomeAty show up before the checks below.
        settle();
        assertFalse(login.isFinishing());
        assertFalse(DataCenter.sharedInstance().isUserLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        createUser(PHONE, "oldpass1", false);
        LoginAty login = (LoginAty) startApp();
        click(login, R.id.btn_forgetPassword);
        ForgetPasswordAty forget = follow(ForgetPasswordAty.class);
        type(forget, R.id.et_phone, PHONE);
        // a second tap before the first reply: still one countdown, a second a second
        long tapped = System.nanoTime();
        // This is the first tap. sendCode then taps again before the first reply arrives.
        click(forget, R.id.btn_sendCode);
        sendCode(forget, PHONE);
        // Two SMS lines in the server log prove that both taps reached the server.
        waitUntil("both codes", () -> server.log().stream().filter(l -> l.startsWith("SMS to " + PHONE)).count() == 2);
        // Ten settles run 300 steps, moving the main looper 3 seconds ahead.
        for (int i = 0; i < 10; i++) {
            settle();
        }
        // The button reads as seconds left plus a suffix. A reading of 57 gives 61 − 57 = 4 ticks.
        // Two countdowns running at once would tick faster than elapsed real seconds plus the
        // margin of 3.
        int ticks = 61 - Integer.parseInt(text(forget, R.id.btn_sendCode).replace("s后可获取", ""));
        assertTrue(ticks + " ticks", ticks <= (System.nanoTime() - tapped) / 1_000_000_000L + 3);
        type(forget, R.id.et_verify, smsCode(PHONE));
        click(forget, R.id.btn_nextStep);
        Intent toSet = expectStarted(SetPasswordAty.class);
        SetPasswordAty set = open(SetPasswordAty.class, toSet);

        type(set, R.id.et_newPassword, "newpass1");
        // The different confirmation is refused on the device, before any request is sent.
        type(set, R.id.et_confirmPassword, "newpass2");
        click(set, R.id.btn_done);
        assertEquals("两次输入密码不一致", lastToast());
        type(set, R.id.et_confirmPassword, "newpass1");
        click(set, R.id.btn_done);
        waitUntil("the reset", set::isFinishing);
        assertEquals("密码修改成功", lastToast());
        // Handing SetPasswordAty's result back makes the forgotten-password screen close too.
        shadowOf(forget).receiveResult(toSet, Activity.RESULT_OK, null);
        assertTrue(forget.isFinishing());

        // After the reset, the old password is refused and the new one logs in.
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, "oldpass1");
        click(login, R.id.btn_login);
        waitUntil("the old password refused", () -> "phone or password is wrong".equals(lastToast()));
        type(login, R.id.et_password, "newpass1");
        click(login, R.id.btn_login);
        follow(HomeAty.class);
        assertEquals(PHONE, DataCenter.sharedInstance().getUser().getPhone());
    }

    /** Types the phone, asks for a code and waits for the stand-in's SMS and the countdown. */
    private void sendCode(Activity screen, String phone) {
        type(screen, R.id.et_phone, phone);
        click(screen, R.id.btn_sendCode);
        // The button turns into a countdown such as 59 followed by the suffix once the server has
        // accepted the request.
        waitUntil("the countdown", () -> text(screen, R.id.btn_sendCode).matches("\\d+s后可获取"));
        assertFalse(screen.findViewById(R.id.btn_sendCode).isClickable());
        // The result is ignored; the call fails the test if the server logged no SMS for this
        // phone.
        smsCode(phone);
    }
}
