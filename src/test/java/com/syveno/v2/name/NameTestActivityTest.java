/*
 * Robolectric tests of NameTestActivity: enabling Calculate, the timed reveal of a score, sharing,
 * restart, and the result handed back on back press. The calculate helper drives the reveal by
 * advancing the main looper until the status text leaves its waiting value. Other tests reuse it,
 * including MainActivityTest. A result kept in the default preferences under the lastNameTest_
 * keys is shown again when the activity reopens, and restart removes those keys.
 */
package com.syveno.v2.name;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NameTestActivityTest {
    /**
     * The preferences NameTestActivity reads and writes under the lastNameTest_name1,
     * lastNameTest_name2 and lastNameTest_result keys.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Types both names, presses Calculate and waits for the reveal's end; returns the score shown. */
    static String calculate(Activity activity, String name1, String name2) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.name1)).setText(name1);
        ((EditText) activity.findViewById(R.id.name2)).setText(name2);
        activity.findViewById(R.id.resultCalcResultButton).performClick();
        TextView status = activity.findViewById(R.id.nameStatus);
        String waiting = activity.getString(R.string.how_do_you_fit);
        // The deadline is 20 s of real time; once it passes, whatever score text is shown is
        // returned, even if the reveal has not finished.
        long end = System.currentTimeMillis() + 20000;
        while (status.getText().toString().equals(waiting) && System.currentTimeMillis() < end) {
            // Each round moves the looper's clock on 100 ms and then sleeps 20 ms of real time, so
            // delayed tasks and anything waiting on real time can both advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return ((TextView) activity.findViewById(R.id.resultCalcText)).getText().toString();
    }

    private NameTestActivity start() {
        return Robolectric.buildActivity(NameTestActivity.class).setup().get();
    }

    /**
     * Stores Anna, Ben and 27 so the activity opens already showing a result.
     */
    private NameTestActivity startWithStoredResult() {
        prefs.edit().putString("lastNameTest_name1", "Anna").putString("lastNameTest_name2", "Ben")
                .putInt("lastNameTest_result", 27).commit();
        return start();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void calculateIsEnabledOnlyWithBothNames() {
        NameTestActivity activity = start();
        View calc = activity.findViewById(R.id.resultCalcResultButton);
        // Calculate stays disabled until both names are non-empty; clearing either one disables it
        // again.
        assertFalse(calc.isEnabled());
        ((EditText) activity.findViewById(R.id.name1)).setText("Anna");
        assertFalse(calc.isEnabled());
        ((EditText) activity.findViewById(R.id.name2)).setText("Ben");
        assertTrue(calc.isEnabled());
        ((EditText) activity.findViewById(R.id.name1)).setText("");
        assertFalse(calc.isEnabled());
    }

    @Test
    public void calculateRevealsTheNamesScoreWhateverTheirOrderAndCase() throws Exception {
        NameTestActivity activity = start();
        assertEquals("27", calculate(activity, "Anna", "Ben"));
        // 27 lies in 25..49, the band for which Helpers.getResultText picks result_fair.
        assertEquals("Worth a try", text(activity, R.id.nameStatus));
        // After calculating, the name fields can no longer take focus, so the names cannot be
        // edited.
        assertFalse(activity.findViewById(R.id.name1).isFocusable());
        assertFalse(activity.findViewById(R.id.name2).isFocusable());

        activity.findViewById(R.id.resultRestart).performClick();
        // The same two names in swapped order and a different case must give the same 27.
        assertEquals("27", calculate(activity, "BEN", "anna"));
    }

    @Test
    public void shareFillsPreviewAndPostsToFacebookAppOnlyWhenInstalled() {
        NameTestActivity activity = startWithStoredResult();
        View overlay = activity.findViewById(R.id.facebook_share_dialog);
        activity.findViewById(R.id.resultFaceBookShare).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The preview text is built from the stored score of 27 and its band's meaning.
        assertEquals("Our names scored 27%\nThis means: Worth a try", text(activity, R.id.facebook_prevew_text));
        ImageView preview = activity.findViewById(R.id.facebook_prevew_image);
        assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() > 0);

        // With no Facebook package installed, the stub ShareDialog.canShow returns false. The post
        // must then show a toast, close the overlay and start nothing.
        activity.findViewById(R.id.facebook_share_post).performClick();
        assertEquals("You need to install Facebook App to post!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the package is installed, canShow succeeds and the stub sends ACTION_SEND to that
        // package with the captions as text.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity.findViewById(R.id.resultFaceBookShare).performClick();
        activity.findViewById(R.id.facebook_share_post).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Our names scored 27%"));

        activity.findViewById(R.id.resultFaceBookShare).performClick();
        activity.findViewById(R.id.facebook_share_cancel).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        activity.findViewById(R.id.resultFaceBookShare).performClick();
        // Back with the overlay open must only close the overlay, not the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restartReturnsToStartAndForgetsStoredResult() {
        NameTestActivity activity = startWithStoredResult();
        activity.findViewById(R.id.resultRestart).performClick();
        // Restart clears both names, makes them editable again, disables Calculate, resets the
        // status and removes the stored keys.
        assertEquals("", text(activity, R.id.name1));
        assertEquals("", text(activity, R.id.name2));
        assertTrue(activity.findViewById(R.id.name1).isFocusable());
        assertFalse(activity.findViewById(R.id.resultCalcResultButton).isEnabled());
        assertEquals(activity.getString(R.string.how_do_you_fit), text(activity, R.id.nameStatus));
        assertFalse(prefs.contains("lastNameTest_result"));
        assertFalse(prefs.contains("lastNameTest_name1"));
    }

    @Test
    public void backReturnsClampedScoreAndReopeningShowsIt() throws Exception {
        NameTestActivity activity = start();
        // Romeo and Juliet are expected to reveal 100, the top of the score range.
        assertEquals("100", calculate(activity, "Romeo", "Juliet"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The default of -2 tells a missing extra apart from the -1 that restart produces.
        assertEquals(100, shadowOf(activity).getResultIntent().getIntExtra(MainActivity.TEST_RESULT, -2));

        // A fresh start reads the stored result back. 100 is in the 75-and-over band, so it shows
        // result_perfect, with the names locked.
        NameTestActivity reopened = start();
        assertEquals("Romeo", text(reopened, R.id.name1));
        assertEquals("100", text(reopened, R.id.resultCalcText));
        assertEquals("Made\nfor\neach\nother", text(reopened, R.id.nameStatus));
        assertFalse(reopened.findViewById(R.id.name1).isFocusable());

        reopened.findViewById(R.id.resultRestart).performClick();
        reopened.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After restart, back returns -1, and the stored result is gone, so the next start shows
        // empty names.
        assertEquals(-1, shadowOf(reopened).getResultIntent().getIntExtra(MainActivity.TEST_RESULT, -2));
        assertFalse(prefs.contains("lastNameTest_result"));
        assertEquals("", text(start(), R.id.name1));
    }
}
