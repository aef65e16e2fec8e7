/*
 * Robolectric tests of the main screen. Each test first sets the sign-in state it needs, through
 * the AppTestSupport helpers or TProperty, and then starts actMain. It then drives the screen
 * through drawer entries, tab titles, buttons and dialogs. The checks cover the activity started
 * next, the stored properties and the views shown. Several tests follow a chain: they check the
 * intent the main screen started, then start the target screen themselves and carry on there.
 * clickDrawer is also used by MyItemTest to open drawer entries by identifier.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.TItem;
import Model.TProperty;

import Service.MyPreferences;
import Service.googleLogin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;
import com.software.shell.fab.ActionButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.UUID;

public class MainTest extends AppTestSupport {

    /** Taps the drawer entry with the given identifier; the pager is shown again once the drawer has closed. */
    static void clickDrawer(actMain main, int identifier) throws Exception {
        // The drawer lives in a private field named MainMenu and is read by reflection. Renaming
        // that field in actMain makes every caller of this helper fail with NoSuchFieldException.
        Field field = actMain.class.getDeclaredField("MainMenu");
        field.setAccessible(true);
        tapDrawer((Drawer.Result) field.get(main), identifier);
        // This runs after tapDrawer returns. An entry whose handler leaves the pager hidden fails
        // here rather than in the caller.
        assertTrue(main.findViewById(R.id.pager).isShown());
    }

    /** The tab title views of the main screen's SlidingTabLayout. */
    static ViewGroup tabStrip(actMain main) {
        // Child 0 of the tabs view is the strip holding one title view per pager page. So child n
        // is the title of page n, which is how the tests read titles 0 to 6.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
    }

    @Test
    public void profileClickSignsOutAfterYes() throws Exception {
        // A signed-in user with a name and profile link gives the account header a current
        // profile. Clicking that profile then offers sign-out instead of sign-in.
        signIn("tnav.signout@example.com");
        TProperty.set(TProperty.PROPERTY.USER_NAME, "Tnav Signout");
        TProperty.set(TProperty.PROPERTY.USER_LINK, "https://plus.google.com/1");
        actMain main = start(actMain.class);

        // Clicking the header's current profile opens a confirmation dialog. idle lets the dialog
        // be posted before the latest one is read.
        main.findViewById(com.mikepenz.materialdrawer.R.id.account_header_drawer_current).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Signing out starts a new actMain and finishes this one. The following checks are the
        // values sign-out leaves: SIGIN_MODE "1", USER_ID "0", and empty email, name and link.
        assertEquals(actMain.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("1", TProperty.get(TProperty.PROPERTY.SIGIN_MODE));
        assertEquals("0", TProperty.get(TProperty.PROPERTY.USER_ID));
        assertEquals("", TProperty.get(TProperty.PROPERTY.USER_EMAIL));
        assertEquals("", TProperty.get(TProperty.PROPERTY.USER_NAME));
        assertEquals("", TProperty.get(TProperty.PROPERTY.USER_LINK));
    }

    @Test
    public void signedOutProfileClickSignsInThroughThePicker() throws Exception {
        signedOut();
        // The random suffix means the email checked at the end can only have come from the account
        // this test adds.
        String email = "tnav.header-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        actMain main = start(actMain.class);

        main.findViewById(com.mikepenz.materialdrawer.R.id.account_header_drawer_current).performClick();
        // Signed out, the same header click starts the account picker for a result instead of
        // showing a dialog.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(googleLogin.REQUEST_CODE_PICK_ACCOUNT, picker.requestCode);
        // This takes the picker intent off the list of started activities. Without it, nextStarted
        // below would return the picker rather than the restarted actMain.
        shadowOf(main).getNextStartedActivity(); // the picker
        // receiveResult delivers the chosen account name back through onActivityResult, just as
        // the picker would.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));

        assertEquals(actMain.class.getName(), nextStarted(main).getComponent().getClassName());
        // A picker sign-in leaves SIGIN_MODE at "2", where sign-out leaves "1", and stores the
        // picked email.
        assertEquals("2", TProperty.get(TProperty.PROPERTY.SIGIN_MODE));
        assertEquals(email, TProperty.get(TProperty.PROPERTY.USER_EMAIL));
    }

    @Test
    public void tabTitlesShowTheirPagesAndTheButtonOpensCreate() throws Exception {
        signedOut();
        actMain main = start(actMain.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        ActionButton create = (ActionButton) main.findViewById(R.id.fab_activity_action_button);
        ViewGroup strip = tabStrip(main);
        // The pager opens on page 5, the New tab; page 6 is the category list.
        assertEquals(5, pager.getCurrentItem());

        assertEquals(shaped(main.getString(R.string.abc_category)), ((TextView) strip.getChildAt(6)).getText().toString());
        strip.getChildAt(6).performClick();
        idle();
        assertEquals(6, pager.getCurrentItem());
        // Finding gridview_category inside the pager confirms page 6 holds the category grid. The
        // floating create button is hidden there.
        assertNotNull(pager.findViewById(R.id.gridview_category));
        assertTrue(create.isHidden());

        // tab 1 is the third category of CATEGORY_TAB_FA (3,22,1,...): its title and its cards
        assertEquals(shaped("تولد"), ((TextView) strip.getChildAt(1)).getText().toString());
        strip.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        // The expected detail text comes from the seeded row fa-1-1, not a fixed string. The label
        // shows msg1 and msg2 on two lines.
        TItem first = db().TItems.selectById("fa-1-1");
        TextView detail = (TextView) pager.findViewById(R.id.lblDetailGallery);
        assertEquals(shaped(first.msg1 + "\n" + first.msg2), detail.getText().toString());
        assertFalse(create.isHidden());

        create.performClick();
        // The floating button is visible again on a gallery tab, and it starts actCreate.
        assertEquals(actCreate.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void termsTelegramAndRate() throws Exception {
        signedOut();
        actMain main = start(actMain.class);

        // Entry 3004 shows the terms dialog in place. Its title is compared as literal text, so a
        // changed title resource shows up here.
        clickDrawer(main, 3004);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        assertEquals("شرایط استفاده", shadowOf(terms).getTitle().toString());
        // A non-cancelable dialog cannot be dismissed with back or an outside touch, so only its
        // own buttons close it.
        assertFalse(shadowOf(terms).isCancelable());

        clickDrawer(main, 3003);
        Intent telegram = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("tg://resolve?domain=Musical_postcards", telegram.getDataString());

        // the New tab, shown first, has the rate button; the configured market is myket
        main.findViewById(R.id.btn1).performClick();
        // The expected store address is built from the package name, so the check holds for any
        // application id.
        assertEquals("http://play.google.com/store/apps/details?id=" + main.getPackageName(), nextStarted(main).getDataString());
    }

    @Test
    public void telegramFallsBackToTheWebLinkWithoutTheApp() throws Exception {
        signedOut();
        actMain main = start(actMain.class);
        Intent web = new Intent(Intent.ACTION_VIEW);
        web.setData(Uri.parse("https://t.me/musical_postcards"));
        // Any activity info will do. What matters is that the https t.me intent resolves to
        // something.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        clickDrawer(main, 3003);

        assertEquals("https://t.me/musical_postcards", nextStarted(main).getDataString());
    }

    @Test
    public void productPageShowsTheOfflinePageThenTheServersNewerOne() throws Exception {
        signedOut();
        actMain main = start(actMain.class);
        // Entry 1004 starts ProductActivity. The test then builds that activity itself to watch
        // its web view.
        clickDrawer(main, 1004);
        assertEquals(ProductActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // created only: the update thread's answer waits for the (paused) main looper
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class).create().get();
        final WebView web = (WebView) product.findViewById(R.id.webView);
        // Before any server answer, the page loaded is one that references font/iransans.ttf, the
        // path fontFace reports in RulesTest.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("font/iransans.ttf"));

        // The condition holds once the web view's latest loaded data is the server's page, which
        // contains the products heading.
        waitFor(new Condition() {
            public boolean done() {
                return shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>Our products</h2>");
            }
        });
        // The server page is stored under product_update, and product_update_key becomes "2". The
        // next creation reads that stored page.
        assertEquals(shadowOf(web).getLastLoadDataWithBaseURL().data, MyPreferences.get("product_update"));
        assertEquals("2", MyPreferences.get("product_update_key"));

        // the next visit opens on the stored page
        ProductActivity again = Robolectric.buildActivity(ProductActivity.class).create().get();
        assertEquals(MyPreferences.get("product_update"), shadowOf((WebView) again.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void englishChosenInSettingsReopensMainInEnglish() throws Exception {
        signedOut();
        actMain main = start(actMain.class);
        clickDrawer(main, 1012);
        // Opening settings finishes main, so the language change reaches a new actMain instance
        // rather than the old one.
        assertTrue(main.isFinishing());
        assertEquals(actSetting.class.getName(), nextStarted(main).getComponent().getClassName());

        // The settings screen is started on its own. Persian is checked first because LANGUAGE
        // defaults to "fa", as RulesTest shows.
        actSetting setting = start(actSetting.class);
        assertTrue(((RadioButton) setting.findViewById(R.id.rdoFa)).isChecked());
        setting.findViewById(R.id.rdoEn).performClick();

        assertEquals("en", TProperty.get(TProperty.PROPERTY.LANGUAGE));
        // Choosing English stores "en", starts a new actMain and finishes the settings screen.
        assertEquals(actMain.class.getName(), nextStarted(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());

        // CATEGORY_TAB_EN is 101 Love, 102 Birthday, 105 Friendship, 107 Congratulations; tabs 0-3 reverse it
        actMain english = start(actMain.class);
        ViewGroup strip = tabStrip(english);
        // With four English categories, the reversed tabs are 0 to 3, and New stays at page 5 as
        // in Persian.
        assertEquals("Congratulations", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Love", ((TextView) strip.getChildAt(3)).getText().toString());
        assertEquals("New", ((TextView) strip.getChildAt(5)).getText().toString());
        clickDrawer(english, 3004); // left to right, the pager is shown again too
    }
}
