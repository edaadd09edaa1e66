/*
 * Robolectric tests that walk the cloud account screens the way a new user does: from the device
 * type list, the Wi-Fi choice leads to login when signed out and to the Wi-Fi notice screen when
 * signed in. The TuyaCloud service that TuyaHomeSdk uses is reset before each test and reports the
 * last verification code it sent to a user, so tests can register accounts and type codes. The
 * Screens host launches the app, taps views, runs the main looper for a given time and returns the
 * top activity. Helpers make accounts, type, tap and sign in. Each test then checks the top
 * activity, toasts, screen text and the cloud's login state.
 */
package com.valbenia.bbqlink.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.standin.CloudUser;
import com.tuya.smart.standin.TuyaCloud;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.DeviceTypeActivity;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.base.login.CountryListActivity;
import com.valbenia.bbqlink.base.login.LoginActivity;
import com.valbenia.bbqlink.base.login.RegisterPrivacyPolicyActivity;
import com.valbenia.bbqlink.base.login.RegisterServiceAgreementActivity;
import com.valbenia.bbqlink.base.login.RegisterVerifyCodeActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.wifi.config.BBQConfigNoticeActivity;
import com.valbenia.bbqlink.host.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The cloud account screens, reached as a new user reaches them: BBQ-4BW by Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

  /**
   * JUnit builds a new test instance for each test, so each test gets its own host.
   */
  private final Screens screens = new Screens();
  /**
   * The user API of the same service the app calls. It is used to make accounts directly and to
   * check isLogin after the screens have run.
   */
  private final CloudUser cloud = TuyaHomeSdk.getUserInstance();

  @Before
  public void freshService() {
    // Reset before each test so accounts and codes from one test don't carry into the next;
    // prepareHost readies the host before any launch.
    TuyaCloud.reset();
    Screens.prepareHost();
  }

  /** An account made at the service, as if on another phone; then signed out. */
  private void account(String countryCode, String user, String password) {
    // Results are ignored here; a failed setup shows up later when sign-in doesn't reach
    // DeviceTypeActivity.
    IResultCallback sent = new IResultCallback() {
      @Override public void onError(String code, String error) { }
      @Override public void onSuccess() { }
    };
    IRegisterCallback made = new IRegisterCallback() {
      @Override public void onSuccess(User u) { }
      @Override public void onError(String code, String error) { }
    };
    cloud.sendVerifyCodeWithUserName(user, "", countryCode, 1, sent);
    // The service reports the code it just sent, so registration needs no inbox or phone.
    String code = TuyaCloud.getLastVerificationCode(user);
    // An "@" picks email registration; any other user name registers as a phone number under
    // countryCode, e.g. "15112345678" with "49".
    if (user.contains("@")) {
      cloud.registerAccountWithEmail(countryCode, user, password, code, made);
    } else {
      cloud.registerAccountWithPhone(countryCode, user, password, code, made);
    }
    // Signing out keeps the account at the service while the app starts signed out, as on a new
    // phone.
    cloud.logout(new ILogoutCallback() {
      @Override public void onSuccess() { }
      @Override public void onError(String code, String error) { }
    });
  }

  /** From the app's start: Add device, BBQ-4BW, Wi-Fi. */
  private Activity chooseBbq4bwByWifi() {
    // Only the first call in a test launches the app, waits 1.5 s for start-up and taps Add
    // device. Later calls start from whatever is on top, which must then be the device type list.
    if (screens.top() == null) {
      screens.launch();
      screens.run(Duration.ofMillis(1500));
      screens.tap(screens.top().findViewById(R.id.tv_add_device));
    }
    GridView grid = screens.top().findViewById(R.id.device_type_list);
    // Tapping the second grid cell opens a dialog. Tapping its Wi-Fi row returns the next
    // activity: LoginActivity when signed out, BBQConfigNoticeActivity when signed in.
    screens.tap(grid.getChildAt(1).findViewById(R.id.device_type_layout));
    return screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_wifi_layout));
  }

  private void type(int id, String text) {
    ((EditText) screens.top().findViewById(id)).setText(text);
  }

  private String tap(int id) {
    screens.tap(screens.top().findViewById(id));
    // Returns the latest toast shown so far; if this tap shows none, this is an earlier toast.
    return ShadowToast.getTextOfLatestToast();
  }

  private void signIn(String user, String password) {
    type(R.id.et_welcome_account, user);
    type(R.id.et_welcome_pwd, password);
    // Ticks the agreement box; without it the login only shows the agreement toast.
    tap(R.id.rl_welcome_check);
    tap(R.id.tv_welcome_login);
  }

  private long homeId() {
    List<Long> ids = new ArrayList<>();
    TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
      @Override public void onSuccess(List<HomeBean> homes) {
        for (HomeBean home : homes) {
          ids.add(home.getHomeId());
        }
      }
      @Override public void onError(String code, String error) { }
    });
    // Lets the query's callback fill ids before they are read; exactly one home must exist.
    screens.run(Duration.ofMillis(100));
    assertEquals(1, ids.size());
    return ids.get(0);
  }

  @Test
  public void bbq4bwByWifiSignsInThenOpensWifiSetupWithTheHome() {
    account("1", "cook@example.com", "smoke-42");
    assertEquals(LoginActivity.class, chooseBbq4bwByWifi().getClass());
    signIn("cook@example.com", "smoke-42");
    assertEquals(DeviceTypeActivity.class, screens.top().getClass());
    Activity notice = chooseBbq4bwByWifi(); // signed in: the home is created
    assertEquals(BBQConfigNoticeActivity.class, notice.getClass());
    long homeId = homeId();
    // The notice screen must receive the id of the home the sign-in created.
    assertEquals(homeId, notice.getIntent().getLongExtra("homeId", 0));
    notice.finish();
    screens.run(Duration.ofMillis(200));
    // A second pass must reuse the existing home rather than create another.
    assertEquals(homeId, chooseBbq4bwByWifi().getIntent().getLongExtra("homeId", 0)); // found
  }

  @Test
  public void signInWithAPhoneOfTheChosenRegion() {
    // The default region shown first is United States +1, so this German phone account needs the
    // region changed before signing in.
    account("49", "15112345678", "brisket");
    chooseBbq4bwByWifi();
    assertTrue(screens.describe().contains("[United States +1]"));
    Activity list = screens.tap(screens.top().findViewById(R.id.rl_welcome_region_selection));
    assertEquals(CountryListActivity.class, list.getClass());
    View bar = list.findViewById(R.id.siderbar);
    // Targets the middle of the seventh of 26 equal bands; with a 520 px bar, 520 * 6.5 / 26 = 130
    // px.
    float g = bar.getHeight() * 6.5f / 26; // the seventh letter
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, g, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, g, 0));
    screens.run(Duration.ofMillis(200));
    RecyclerView rows = list.findViewById(R.id.recycler_view);
    // The touch must scroll the list so that the first visible row is the first country starting
    // with G; the row before it must not start with G.
    int first = ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition();
    assertTrue(Utils.getDefaultCountryData().get(first).getEnglish().startsWith("G"));
    assertFalse(Utils.getDefaultCountryData().get(first - 1).getEnglish().startsWith("G"));
    // Only rows on screen are children here, so Germany must be among the rows shown after the
    // jump.
    for (int i = 0; i < rows.getChildCount(); i++) {
      View row = rows.getChildAt(i);
      TextView name = row.findViewById(R.id.country_list_item_textview);
      if (name.getText().toString().equals("Germany")) {
        screens.tap(row.findViewById(R.id.country_list_item_layout));
        break;
      }
    }
    assertTrue(screens.describe().contains("[Germany +49]"));
    signIn("15112345678", "brisket");
    assertEquals(DeviceTypeActivity.class, screens.top().getClass());
    assertTrue(cloud.isLogin());
  }

  @Test
  public void signInSaysWhatIsMissingOrWrong() {
    account("1", "5550100", "ribs");
    chooseBbq4bwByWifi();
    // The checks come in order: account, then password, then agreement; the password itself is
    // checked only after all three are given.
    assertEquals("Please enter your email or phone number", tap(R.id.tv_welcome_login));
    type(R.id.et_welcome_account, "5550100");
    assertEquals("Please enter a password", tap(R.id.tv_welcome_login));
    type(R.id.et_welcome_pwd, "wings");
    assertEquals("Please agree to the User Agreement and the Privacy Policy",
        tap(R.id.tv_welcome_login));
    tap(R.id.rl_welcome_check);
    // "wings" is not this account's password, so the app stays on login and signed out.
    assertEquals("The password is wrong", tap(R.id.tv_welcome_login));
    assertEquals(LoginActivity.class, screens.top().getClass());
    assertFalse(cloud.isLogin());
  }

  /** Sign up: account, password twice, agreement; then the code. */
  private void signUp(String user, String password, String again) {
    tap(R.id.tv_welcome_register);
    type(R.id.et_register_account, user);
    type(R.id.et_register_pwd, password);
    type(R.id.et_register_pwd_again, again);
    tap(R.id.rl_register_check);
    tap(R.id.tv_register);
  }

  @Test
  public void registerSignsTheNewUserIn() {
    chooseBbq4bwByWifi();
    signUp("new@example.com", "pulled-pork", "pulled-pork");
    assertEquals(RegisterVerifyCodeActivity.class, screens.top().getClass());
    assertTrue(screens.describe().contains("sent to\n1-new@example.com"));
    type(R.id.lineField, TuyaCloud.getLastVerificationCode("new@example.com"));
    screens.run(Duration.ofMillis(200));
    assertEquals(DeviceTypeActivity.class, screens.top().getClass());
    assertTrue(cloud.isLogin());
    assertEquals("new@example.com", cloud.getUser().getEmail());
  }

  @Test
  public void registerRejectsUnequalPasswordsAndAWrongCode() {
    chooseBbq4bwByWifi();
    signUp("new@example.com", "pulled-pork", "pulled-pig");
    // Unequal passwords stop at a toast, and the same screen is then submitted again with matching
    // ones.
    assertEquals("The two passwords do not match", ShadowToast.getTextOfLatestToast());
    type(R.id.et_register_pwd_again, "pulled-pork");
    tap(R.id.tv_register);
    String code = TuyaCloud.getLastVerificationCode("new@example.com");
    StringBuilder wrong = new StringBuilder();
    // Adds one to each digit mod 10 so that every digit differs, e.g. 123456 becomes 234567 and 9
    // becomes 0; this assumes the code is all digits.
    for (char c : code.toCharArray()) {
      wrong.append((char) ('0' + (c - '0' + 1) % 10));
    }
    type(R.id.lineField, wrong.toString());
    screens.run(Duration.ofMillis(200));
    assertEquals("The verification code is wrong", ShadowToast.getTextOfLatestToast());
    assertEquals(RegisterVerifyCodeActivity.class, screens.top().getClass());
    assertFalse(cloud.isLogin());
  }

  @Test
  public void signInWithAnSmsCode() {
    account("1", "5550100", "ribs");
    chooseBbq4bwByWifi();
    // Signs an existing account in with a code sent to it instead of a password.
    tap(R.id.tv_welcome_sms);
    type(R.id.et_via_account, "5550100");
    tap(R.id.tv_via_continue);
    assertTrue(screens.describe().contains("sent to\n1-5550100"));
    type(R.id.lineField, TuyaCloud.getLastVerificationCode("5550100"));
    screens.run(Duration.ofMillis(200));
    assertEquals(DeviceTypeActivity.class, screens.top().getClass());
    assertTrue(cloud.isLogin());
  }

  @Test
  public void resetAForgottenPasswordThenSignInWithTheNewOne() {
    account("1", "cook@example.com", "old-pw");
    chooseBbq4bwByWifi();
    tap(R.id.tv_welcome_forgot);
    type(R.id.et_forgot_account, "cook@example.com");
    type(R.id.et_forgot_pwd, "new-pw");
    type(R.id.et_forgot_pwd_again, "new-pw");
    tap(R.id.tv_forgot_continue);
    // Typing the code completes the reset; the app shows a toast and returns to login, where only
    // the new password is then used.
    type(R.id.lineField, TuyaCloud.getLastVerificationCode("cook@example.com"));
    screens.run(Duration.ofMillis(200));
    assertEquals("Your password has been reset", ShadowToast.getTextOfLatestToast());
    assertEquals(LoginActivity.class, screens.top().getClass());
    signIn("cook@example.com", "new-pw");
    assertEquals(DeviceTypeActivity.class, screens.top().getClass());
    assertTrue(cloud.isLogin());
  }

  @Test
  public void agreementAndPrivacyPagesOpen() throws Exception {
    Activity login = chooseBbq4bwByWifi();
    Spanned text = (Spanned) ((TextView) login.findViewById(R.id.tv_welcome_agreement)).getText();
    // The first clickable span must open the service agreement and the second the privacy policy,
    // each in a WebView loading a bundled asset.
    ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
    Class<?>[] pages = {RegisterServiceAgreementActivity.class, RegisterPrivacyPolicyActivity.class};
    String[] files = {"service_agreement.html", "privacy_policy.html"};
    for (int i = 0; i < 2; i++) {
      links[i].onClick(login.findViewById(R.id.tv_welcome_agreement));
      Activity page = screens.run(Duration.ofMillis(200));
      assertEquals(pages[i], page.getClass());
      WebView web = page.findViewById(R.id.webview);
      assertEquals("file:///android_asset/" + files[i], shadowOf(web).getLastLoadedUrl());
      // Opening the asset throws if the file is missing from the app's assets, which fails the
      // test.
      page.getAssets().open(files[i]).close();
      // Finishing the page returns to login, so the next span's click starts from there.
      page.finish();
      screens.run(Duration.ofMillis(200));
    }
  }
}
