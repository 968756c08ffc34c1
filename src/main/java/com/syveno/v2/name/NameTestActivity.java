/*
 * Runs a name-compatibility screen: the user types two names, and the calculate button, enabled
 * only while both are non-empty, may show an interstitial ad before calling doCalc. doCalc shrinks
 * the button away, derives a 0–100 score from a hash of the two names, counts it up on screen, and
 * then fades in the verdict text and the share and restart buttons. finalValue is the shared
 * state, with -1 meaning no result; storeResult saves it on back press and restoreResult reloads
 * it in onCreate. The share panel screenshots the content view and posts it through the Facebook
 * share dialog, while restart resets every view and wipes the stored result.
 */
package com.syveno.v2.name;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class NameTestActivity extends Activity {
    /**
     * Prefix for the three preference keys "_name1", "_name2" and "_result" that storeResult,
     * restoreResult and clearResult all use.
     */
    protected static final String NAME_PREF_KEY = "lastNameTest";
    private SharedPreferences prefs = null;
    private EditText editName1 = null;
    private EditText editName2 = null;
    private TextView resultStatus = null;
    private ImageButton calcButton = null;
    private View imageFaceBookShareFrame;
    private View imageRestartFrame;
    private ImageButton imageFaceBookShare;
    private ImageButton imageRestart;
    /**
     * Taken from the "fromReminder" intent extra; when true, doCalc adds Gaussian noise to the
     * score, so repeated tests can differ.
     */
    private boolean fromReminder = false;
    private AdView bottomAd;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Screenshot taken when the preview panel opens; the post button reuses this same bitmap.
     */
    private Bitmap shotBmp = null;
    private View blinkText;
    /**
     * An in-layout preview panel, not the Facebook dialog itself; a back press closes it before
     * anything else happens.
     */
    private View fbShareDialog = null;
    private Button postButton = null;
    private Button cancelButton = null;
    private ImageView previewImage = null;
    private TextView previewText = null;
    private ProgressBar progressBar = null;
    /**
     * Current score 0–100, or -1 when no result exists; it is passed back to the caller and saved
     * only when it is not -1.
     */
    private int finalValue = -1;
    /**
     * Tick counter for the count-up animation; it runs from 1 and stops once it passes 30.
     */
    private int animCounter = 0;
    /**
     * Prefix for the prank preference keys read in doCalc and the type passed to
     * PrankActivity.nextResult.
     */
    public static final String PRANK_TYPE = "namePrank";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.name_test_layout);

        // The lifecycle methods below check bottomAd for null before using it.
        bottomAd = Helpers.InitAds(this, R.id.ad_name_view);

        // When the extra is absent, fromReminder keeps its default of false.
        if (getIntent() != null && getIntent().hasExtra("fromReminder"))
            fromReminder = getIntent().getBooleanExtra("fromReminder", false);

        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // Only onError reacts, with a toast; success and cancel leave the screen unchanged.
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "You need to install Facebook App to post!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                });


        Helpers.setFont(this, new int[] {
                R.id.titleText,
                R.id.nameStatus,
                R.id.firstNameLabel,
                R.id.secondNameLabel,
                R.id.name1,
                R.id.name2,
                R.id.resultCalcTextBlinking,
                R.id.resultCalcText,
        }, getString(R.string.title_font));

        Helpers.fixFontSize(this, new int[] { R.id.titleText });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        editName1 = (EditText)findViewById(R.id.name1);
        editName2 = (EditText)findViewById(R.id.name2);

        // One watcher is shared by both fields, so it re-checks both names on every edit.
        TextWatcher TW = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button only when the product of the two lengths is non-zero, i.e.
                // both names are non-empty; "Ann" and "" give 3*0 = 0, which disables it.
                calcButton.setEnabled(editName1.getText().toString().length() * editName2.getText().toString().length() == 0 ? false : true);
            }
        };

        editName1.addTextChangedListener(TW);
        editName2.addTextChangedListener(TW);

        editName1.setFocusable(true);
        editName2.setFocusable(true);

        blinkText = findViewById(R.id.resultCalcTextBlinking);

        imageFaceBookShare = (ImageButton)findViewById(R.id.resultFaceBookShare);
        imageFaceBookShareFrame = findViewById(R.id.resultFaceBookShareFrame);
        // The share and restart frames stay hidden until a result is shown or restored.
        imageFaceBookShareFrame.setVisibility(View.INVISIBLE);
        imageRestart = (ImageButton)findViewById(R.id.resultRestart);
        imageRestartFrame = findViewById(R.id.resultRestartFrame);
        imageRestartFrame.setVisibility(View.INVISIBLE);

        resultStatus = (TextView)findViewById(R.id.nameStatus);

        calcButton = (ImageButton)findViewById(R.id.resultCalcResultButton);
        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean doCalcAd = true;
                try {
                    // Reads a remote setting; if it is missing or the lookup throws, doCalcAd
                    // stays true, and any value other than "true" (case-insensitive) parses to
                    // false.
                    String value = AppBrain.getSettings().get("doCalcAd", "true");
                    doCalcAd = Boolean.parseBoolean(value);
                } catch (Exception ex) {
                }
                if (doCalcAd) {
                    InterstitialAd ad = Helpers.getInterstitialAd(NameTestActivity.this);
                    if (ad != null) {
                        // If maybeShowInterstitial returns false, no ad was shown and doCalc runs
                        // at once; otherwise doCalc is handed over as the ad's callback.
                        if (!Helpers.maybeShowInterstitial(NameTestActivity.this, ad, new Runnable() {
                            @Override
                            public void run() {
                                doCalc();
                            }
                        })) {
                            doCalc();
                        }
                    } else {
                        doCalc();
                    }
                } else {
                    doCalc();
                }
            }
        });
        // Starts disabled because both fields begin empty and the watcher only fires on an edit.
        calcButton.setEnabled(false);
        fbShareDialog = findViewById(R.id.facebook_share_dialog);
        fbShareDialog.setVisibility(View.GONE);

        imageFaceBookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the preview caption from the score and its verdict string, e.g. "<publish
                // text> 72%\n<this means>: <verdict>".
                previewText.setText(getString(R.string.name_publish_text) + " " + finalValue + "%\n" +
                        getString(R.string.this_means) + ": " + getString(Helpers.getResultText(finalValue)));

                // The screenshot is taken at tap time, so it captures whatever result is on screen
                // at that moment.
                shotBmp =  Helpers.screenShot(getWindow().getDecorView().findViewById(android.R.id.content));

                previewImage.setImageBitmap(shotBmp);

                fbShareDialog.setVisibility(View.VISIBLE);
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.calcProgressBar);
        progressBar.setVisibility(View.INVISIBLE);

        previewImage = (ImageView)findViewById(R.id.facebook_prevew_image);
        previewText = (TextView)findViewById(R.id.facebook_prevew_text);
        postButton = (Button)findViewById(R.id.facebook_share_post);

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(shotBmp)
                        .setCaption(previewText.getText().toString() + "\n\n" + getString(R.string.facebook_feed_promo_text))
                        .build();

                final SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();

                // When the share dialog cannot show photo content, a toast replaces the dialog.
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    shareDialog.show(NameTestActivity.this, content);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "You need to install Facebook App to post!", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // The panel closes whether or not the dialog could be shown.
                fbShareDialog.setVisibility(View.GONE);
            }
        });

        cancelButton = (Button)findViewById(R.id.facebook_share_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fbShareDialog.setVisibility(View.GONE);
            }
        });

        imageRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearAnimation is needed because the doCalc animations use fillAfter and leave
                // views scaled to zero or faded; without it, setVisibility alone would not bring
                // them back into view.
                blinkText.clearAnimation();
                blinkText.setVisibility(View.INVISIBLE);

                imageFaceBookShareFrame.clearAnimation();
                imageFaceBookShareFrame.setVisibility(View.INVISIBLE);
                imageRestartFrame.clearAnimation();
                imageRestartFrame.setVisibility(View.INVISIBLE);

                resultStatus.clearAnimation();
                resultStatus.setVisibility(View.INVISIBLE);
                TextView calcResultText = (TextView)findViewById(R.id.resultCalcText);
                calcResultText.clearAnimation();
                calcResultText.setVisibility(View.INVISIBLE);

                calcButton.clearAnimation();
                // Clearing the fields below disables the button through the watcher anyway;
                // clickable is restored because doCalc and restoreResult both turn it off.
                calcButton.setEnabled(false);
                calcButton.setClickable(true);

                View icon = findViewById(R.id.result_calc_icon);
                icon.clearAnimation();
                icon.setVisibility(View.VISIBLE);

                resultStatus.clearAnimation();
                resultStatus.setVisibility(View.VISIBLE);
                resultStatus.setText(R.string.how_do_you_fit);

                editName1.setText("");
                editName2.setText("");

                editName1.setFocusable(true);
                editName2.setFocusable(true);
                editName1.setFocusableInTouchMode(true);
                editName2.setFocusableInTouchMode(true);
                editName1.setEnabled(true);
                editName2.setEnabled(true);

                // Resetting to -1 means a back press after a restart stores nothing and returns
                // -1.
                finalValue = -1;

                // Wipes the saved names and score so the next launch does not restore the old
                // result.
                clearResult(prefs);
            }
        });

        // restoreResult must run last because it touches views that are only bound above.
        restoreResult();
    }

    /**
     * Starts the staged result sequence: a 3 s shrink of the button, icon and status, then a
     * blink, and 1.5 s later the score with a 3 s count-up; each stage is started from the end of
     * the previous one.
     */
    protected void doCalc() {
        hideKeyboard();

        // Locks the names so they cannot change while the score is being produced; restart unlocks
        // them again.
        editName1.setFocusable(false);
        editName2.setFocusable(false);

        TextView calcResultText = (TextView)findViewById(R.id.resultCalcText);

        calcResultText.clearAnimation();
        calcResultText.setVisibility(View.INVISIBLE);

        resultStatus.clearAnimation();
        resultStatus.setVisibility(View.INVISIBLE);

        // Blocks repeat taps during the animations while the button still looks enabled; only
        // restart makes it clickable again.
        calcButton.setClickable(false);

        // Shrinks the button to zero around its centre over 3 s; fillAfter keeps it invisible
        // afterwards.
        ScaleAnimation scaleCalcButton = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleCalcButton.setFillAfter(true);
        scaleCalcButton.setFillEnabled(true);
        scaleCalcButton.setDuration(3000);
        scaleCalcButton.setRepeatCount(0);
        // The listener chains the next stage, so the score appears only after the shrink finishes.
        scaleCalcButton.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The blink plays during the 1.5 s wait before the score is computed.
                Animation blinkAnim = AnimationUtils.loadAnimation(NameTestActivity.this, R.anim.anim_blink);

                // Timer tasks run on a background thread, so all view work below goes through
                // runOnUiThread. The one-shot timer cancels itself so that its thread ends.
                Timer blinkTimer = new Timer();
                blinkTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        blinkTimer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String name1 = editName1.getText().toString().toLowerCase();
                                String name2 = editName2.getText().toString().toLowerCase();
                                // Sorting the lowercased names makes the score independent of
                                // entry order: ("Bob", "amy") and ("Amy", "bob") both hash
                                // "amybob".
                                if (name1.compareToIgnoreCase(name2) > 0) {
                                    String tmp = name1;
                                    name1 = name2;
                                    name2 = tmp;
                                }

                                // renormalize to 0..100
                                String value = name1 + name2;
                                // The hash reduced modulo 1000 and halved gives a ratio in
                                // 0..0.4995; for example, a remainder of 500 gives 0.25.
                                double ratio = (double)(Math.abs(value.hashCode()) % (1000)) / 2000;
                                // A ratio of 0 gives 0, and 0.25 gives (1 - 0.2414) * 118 ≈ 89.5;
                                // ratios above roughly 0.33 exceed 100 and are clamped below.
                                double result = (1.0 - Math.pow(0.003397852285573806, ratio)) * 118.0;

                                if (fromReminder)
                                    result = result + (new Random().nextGaussian()) * 2.5;
                                // Clamping keeps the value within 0..100 after the curve and the
                                // noise.
                                result = Math.min(100.0, result);
                                result = Math.max(0.0, result);

                                // When the prank flag is set, a stored value replaces the computed
                                // score, falling back to the computed one if none is stored, and
                                // PrankActivity.nextResult is then called with this prank type.
                                boolean prankMode = prefs.getBoolean(PRANK_TYPE + ".res_1_enabled", false);
                                if (prankMode) {
                                    int prankResult = prefs.getInt(PRANK_TYPE + ".res_1_value", (int)result);
                                    result = prankResult;

                                    PrankActivity.nextResult(NameTestActivity.this, PRANK_TYPE);
                                }

                                TextView calcResultText = (TextView)findViewById(R.id.resultCalcText);
                                // The cast truncates, so 89.5 becomes 89.
                                finalValue = (int)result;
                                calcResultText.setText(String.valueOf(finalValue));

                                blinkText.clearAnimation();
                                blinkText.setVisibility(View.INVISIBLE);

                                // The button grows back from zero over the same 3 s as the score
                                // text.
                                ScaleAnimation scaleCalcButton = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                                        0.5f, Animation.RELATIVE_TO_SELF,
                                        0.5f);
                                scaleCalcButton.setFillAfter(true);
                                scaleCalcButton.setFillEnabled(true);
                                scaleCalcButton.setDuration(3000);
                                scaleCalcButton.setRepeatCount(0);
                                calcButton.setAnimation(scaleCalcButton);
                                calcButton.startAnimation(scaleCalcButton);

                                ScaleAnimation scaleCalcResultText = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                                        0.5f, Animation.RELATIVE_TO_SELF,
                                        0.5f);
                                scaleCalcResultText.setFillAfter(true);
                                scaleCalcResultText.setFillEnabled(true);
                                scaleCalcResultText.setDuration(3000);
                                scaleCalcResultText.setRepeatCount(0);
                                calcResultText.setAnimation(scaleCalcResultText);
                                calcResultText.startAnimation(scaleCalcResultText);

                                // Ticks every 100 ms; with 30 steps the count-up lasts about 3 s,
                                // matching the grow animations.
                                animCounter = 1;
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // For finalValue 75, tick 1 shows 75*1/30 = 2 and
                                                // tick 30 shows 75; integer division makes the steps
                                                // uneven for small values.
                                                int v = Math.min((finalValue * animCounter++) / 30, finalValue);

                                                calcResultText.setText(String.valueOf(v));

                                                // After the 30th tick the counter reaches 31, so the
                                                // timer stops and the verdict fades in.
                                                if (animCounter > 30) {
                                                    timer.cancel();

                                                    AlphaAnimation fadeStatus = new AlphaAnimation(0.0f, 1.0f);
                                                    fadeStatus.setDuration(2500);
                                                    fadeStatus.setInterpolator(new DecelerateInterpolator());
                                                    fadeStatus.setRepeatCount(0);
                                                    fadeStatus.setFillAfter(true);

                                                    // getResultText returns a string resource id for the
                                                    // score's verdict.
                                                    resultStatus.setText(Helpers.getResultText(finalValue));
                                                    resultStatus.setAnimation(fadeStatus);
                                                    resultStatus.startAnimation(fadeStatus);

                                                    AlphaAnimation fadeShare = new AlphaAnimation(0.0f, 1.0f);
                                                    fadeShare.setDuration(2500);
                                                    // The share and restart buttons start fading in only
                                                    // after the 2.5 s verdict fade has finished.
                                                    fadeShare.setStartOffset(2500);
                                                    fadeShare.setInterpolator(new DecelerateInterpolator());
                                                    fadeShare.setRepeatCount(0);
                                                    fadeShare.setFillAfter(true);

                                                    imageFaceBookShareFrame.setAnimation(fadeShare);
                                                    imageFaceBookShareFrame.startAnimation(fadeShare);

                                                    imageRestartFrame.setAnimation(fadeShare);
                                                    imageRestartFrame.startAnimation(fadeShare);
                                                }
                                            }
                                        });
                                    }
                                }, 100, 100);
                            }
                        });
                    }
                }, 1500);

                blinkText.setAnimation(blinkAnim);
                blinkText.startAnimation(blinkAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        calcButton.setAnimation(scaleCalcButton);
        calcButton.startAnimation(scaleCalcButton);

        View ico = findViewById(R.id.result_calc_icon);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setDuration(3000);
        scaleAnimation.setRepeatCount(0);
        // The calc icon shrinks alongside the button over the same 3 s.
        ico.setAnimation(scaleAnimation);
        ico.startAnimation(scaleAnimation);

        // Fades the prompt text out while the button shrinks.
        AlphaAnimation fadeStatus = new AlphaAnimation(1.0f, 0.0f);
        fadeStatus.setDuration(3000);
        fadeStatus.setRepeatCount(0);
        fadeStatus.setFillAfter(true);
        resultStatus.setAnimation(fadeStatus);
        resultStatus.startAnimation(fadeStatus);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so it returns.
        View v = getCurrentFocus();
        if (v == null) {
            return;
        }
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onBackPressed() {
        // An open preview panel absorbs the back press; a second press leaves the screen.
        if (fbShareDialog.getVisibility() == View.VISIBLE)
            fbShareDialog.setVisibility(View.GONE);
        else {
            Intent returnIntent = new Intent();
            // The caller receives finalValue even when it is -1 (no result).
            returnIntent.putExtra(MainActivity.TEST_RESULT, finalValue);
            setResult(Activity.RESULT_OK, returnIntent);

            // The result is stored before any ad shows, so it is saved even if the ad path
            // finishes the activity later.
            storeResult();

            boolean finishAd = true;
            try {
                String value = AppBrain.getSettings().get("finishAd", "true");
                finishAd = Boolean.parseBoolean(value);
            } catch (Exception ex) {
            }
            if (finishAd) {
                InterstitialAd ad = Helpers.getInterstitialAd(this);
                if (ad != null) {
                    // The ad path ends with finish(), while the no-ad paths use the default back
                    // behaviour.
                    if (!Helpers.maybeShowInterstitial(NameTestActivity.this, ad, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    })) {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void storeResult() {
        SharedPreferences.Editor prefsEdit = prefs.edit();

        // Saves only when both names are non-empty and a score exists; otherwise it removes the
        // keys so an unfinished test is not restored.
        if (editName1.getText().toString().length() * editName2.getText().toString().length() != 0 && finalValue != -1) {
            prefsEdit.putString(NAME_PREF_KEY + "_name1", editName1.getText().toString());
            prefsEdit.putString(NAME_PREF_KEY + "_name2", editName2.getText().toString());
            prefsEdit.putInt(NAME_PREF_KEY + "_result", finalValue);
        }
        else {
            prefsEdit.remove(NAME_PREF_KEY + "_name1");
            prefsEdit.remove(NAME_PREF_KEY + "_name2");
            prefsEdit.remove(NAME_PREF_KEY + "_result");
        }
        // commit writes synchronously, so the data is persisted before the activity goes away.
        prefsEdit.commit();
    }

    private void restoreResult() {
        // All three keys must be present; a partial set is ignored.
        if (prefs.contains(NAME_PREF_KEY + "_name1") &&
                prefs.contains(NAME_PREF_KEY + "_name2") &&
                prefs.contains(NAME_PREF_KEY + "_result")) {
            finalValue = prefs.getInt(NAME_PREF_KEY + "_result", -1);

            // A stored -1 is treated as no result, and the UI is left in its fresh state.
            if (finalValue == -1)
                return;

            // Setting the text fires the watcher, which may toggle calcButton; its state is set
            // explicitly further down.
            editName1.setText(prefs.getString(NAME_PREF_KEY + "_name1", null));
            editName2.setText(prefs.getString(NAME_PREF_KEY + "_name2", null));

            editName1.setFocusable(false);
            editName2.setFocusable(false);
            editName1.setFocusableInTouchMode(false);
            editName2.setFocusableInTouchMode(false);

            String status = getString(Helpers.getResultText(finalValue));
            // Spaces become line breaks in the restored verdict, e.g. "Perfect match" shows on two
            // lines.
            status = status.replace(" ", "\n");
            resultStatus.setText(status);
            resultStatus.setVisibility(View.VISIBLE);

            imageFaceBookShareFrame.setVisibility(View.VISIBLE);
            imageRestartFrame.setVisibility(View.VISIBLE);

            TextView calcResultText = (TextView)findViewById(R.id.resultCalcText);
            calcResultText.setVisibility(View.VISIBLE);
            calcResultText.setText(String.valueOf(finalValue));

            // The button looks active but ignores taps until restart makes it clickable again.
            calcButton.setEnabled(true);
            calcButton.setClickable(false);

            findViewById(R.id.result_calc_icon).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static so it can clear the stored result given only a SharedPreferences instance.
     */
    public static void clearResult(final SharedPreferences prefs) {
        SharedPreferences.Editor prefsEdit = prefs.edit();

        prefsEdit.remove(NAME_PREF_KEY + "_name1");
        prefsEdit.remove(NAME_PREF_KEY + "_name2");
        prefsEdit.remove(NAME_PREF_KEY + "_result");
        // Also removes the "name" key along with the three result keys.
        prefsEdit.remove("name");

        prefsEdit.commit();
    }

    @Override
    protected void onPause() {
        // The banner ad is paused and resumed with the activity, and skipped if ad setup returned
        // null.
        if (bottomAd != null)
            bottomAd.pause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (bottomAd != null)
            bottomAd.resume();

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (bottomAd != null)
            bottomAd.destroy();

        super.onDestroy();

        // After super.onDestroy, the content view tree is passed to Helpers.unbindDrawables.
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        Helpers.unbindDrawables(contentView);
    }
}
