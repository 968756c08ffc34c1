/*
 * Robolectric tests of MainActivity that check its first-start privacy dialog, how the calculate
 * button starts NameTestActivity and stores its result, the restart button, the prank score
 * override, the about menu, back handling and country lookup. State passes between activities
 * through the default shared preferences, which hold both the prank settings and the stored
 * results. The stub ad classes post their load and dismiss callbacks to the main looper, so each
 * step that waits for an ad must be followed by idle().
 */
package com.syveno.v2.name;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences that PrankActivity writes and where MainActivity keeps each
     * test's result, such as "name".
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Runs every task posted to the main looper so far. This is how the stub interstitial's load
     * and its instant dismissal reach their callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Writes isFirstRun=false into the separate "localPreferences" file before starting. Being a
     * different file, it does not show up in the default preferences that
     * restartForgetsAllTestResults expects to be empty.
     */
    private MainActivity startAfterConsent() {
        app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstRun", false).commit();
        return start();
    }

    @Test
    public void startShowsTitleFontAndPrivacyDialogUntilOk() {
        MainActivity first = start();
        TextView title = first.findViewById(R.id.titleText);
        assertEquals("fonts/title_font.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(first.getString(R.string.cookies_default_message), shadowOf(dialog).getMessage().toString());
        // Declining the privacy dialog is expected to finish the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(first.isFinishing());

        // Declining saved nothing, so a second start must show a new dialog.
        start();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        // The neutral button accepts; after that, a third start must open no further dialog, so
        // the latest dialog stays the same object.
        again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        start();
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void calculateButtonStartsNameTestThroughInterstitialAndStoresItsResult() {
        MainActivity main = startAfterConsent();
        main.findViewById(R.id.resultCalcResultButton).performClick();
        // Nothing starts on the click alone: the test starts only after idle() lets the stub
        // interstitial's posted dismissal run.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        idle();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NameTestActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MainActivity.NAME_TEST_REQUEST, started.requestCode);

        NameTestActivity test = Robolectric.buildActivity(NameTestActivity.class, started.intent).setup().get();
        // Backing out without calculating; the test expects -1 to be stored under "name" once this
        // result reaches MainActivity.
        test.onBackPressed();
        idle();
        shadowOf(main).receiveResult(started.intent, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
        assertEquals(-1, prefs.getInt("name", 0));

        // The result code passed is 0, yet 64 is expected to be stored, so the TEST_RESULT extra
        // decides the value, not the code.
        Intent scored = new Intent().putExtra(MainActivity.TEST_RESULT, 64);
        shadowOf(main).receiveResult(started.intent, 0, scored);
        assertEquals(64, prefs.getInt("name", 0));
    }

    @Test
    public void restartForgetsAllTestResults() {
        prefs.edit().putInt("image", 1).putInt("date", 2).putInt("name", 3).putInt("finger", 4)
                .putInt("heart", 5).putInt("lastNameTest_result", 3).commit();
        MainActivity main = startAfterConsent();
        TextView status = main.findViewById(R.id.resultStatus);
        // Blanking the status first proves that restart itself writes how_do_you_fit back.
        status.setText("");
        main.findViewById(R.id.resultRestart).performClick();
        // Every key written above, including the NameTestActivity one, must be removed from the
        // default preferences.
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(main.getString(R.string.how_do_you_fit), status.getText().toString());
    }

    @Test
    public void prankScoreIsUsedByTheNextCalculationOnly() throws Exception {
        MainActivity main = startAfterConsent();
        // On MainActivity the share button is expected to open PrankActivity.
        main.findViewById(R.id.resultFaceBookShare).performClick();
        Intent prankIntent = shadowOf(main).getNextStartedActivity();
        PrankActivity prank = Robolectric.buildActivity(PrankActivity.class, prankIntent).setup().get();
        assertEquals(R.drawable.background_name_test,
                shadowOf(prank.findViewById(R.id.prank_root).getBackground()).getCreatedFromResId());
        // 100 is PrankActivity's default when no "<prankType>.res_1_value" is stored yet.
        assertEquals("100", ((TextView) prank.findViewById(R.id.prank_value_text)).getText().toString());
        ((CheckBox) prank.findViewById(R.id.prank_enabled)).performClick();
        // The checkbox click fires save(), which stores the override as enabled with value 100
        // before the prank screen closes.
        prank.onBackPressed();

        main.findViewById(R.id.resultCalcResultButton).performClick();
        idle();
        Intent testIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        NameTestActivity test = Robolectric.buildActivity(NameTestActivity.class, testIntent).setup().get();
        // The stored override replaces the normal Anna/Ben score of 27 with 100.
        assertEquals("100", NameTestActivityTest.calculate(test, "Anna", "Ben"));
        test.findViewById(R.id.resultRestart).performClick();
        // The override is used for one calculation only, so after restart the same names give 27
        // again.
        assertEquals("27", NameTestActivityTest.calculate(test, "Anna", "Ben"));
    }

    @Test
    public void aboutShowsAboutTextUntilClosed() {
        MainActivity main = startAfterConsent();
        Menu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        // Preparing the menu twice must still leave a single item, so preparing does not add
        // duplicates.
        main.onPrepareOptionsMenu(menu);
        assertEquals(1, menu.size());
        main.onOptionsItemSelected(menu.getItem(0));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(about).getMessage().toString().contains("Type two names"));
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(about.isShowing());
    }

    @Test
    public void backClosesShareOverlayFirst() {
        MainActivity main = startAfterConsent();
        View overlay = main.findViewById(R.id.facebook_share_dialog);
        overlay.setVisibility(View.VISIBLE);
        // With the share overlay open, the first back press only hides it.
        main.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void userCountryPrefersSimThenNetworkThenPhoneKind() {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimCountryIso("DE");
        tm.setNetworkCountryIso("FR");
        // The SIM country wins over the network country and is lowercased.
        assertEquals("de", MainActivity.getUserCountry(app));
        tm.setSimCountryIso("");
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // With no SIM country on a GSM phone, the network country is used.
        assertEquals("fr", MainActivity.getUserCountry(app));
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // On a CDMA phone the test expects "none", even though a network country is still set.
        assertEquals("none", MainActivity.getUserCountry(app));
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        tm.setNetworkCountryIso("");
        // With neither country known and no phone type, the result is null.
        assertNull(MainActivity.getUserCountry(app));
    }
}
