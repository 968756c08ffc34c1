/*
 * Runs the main screen of a name-based compatibility test. It wires up the buttons, launches
 * NameTestActivity (with an optional interstitial ad in front) and stores the score it returns in
 * the default SharedPreferences. It also clears stored scores on restart, drives the banner ad
 * through the activity lifecycle, and shows a privacy or consent dialog on start until the user
 * accepts it. The prefs field is set in onCreate and read by the click handlers, onActivityResult
 * and calcTestCnt, so all of them rely on onCreate having run first. The banner is assigned later,
 * inside the ads-initialization callback, which is why every lifecycle method checks it for null.
 */
package com.syveno.v2.name;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {
  /**
   * Request codes passed to startActivityForResult; only NAME_TEST_REQUEST is acted on in
   * onActivityResult, and the others are declared but not used in this class.
   */
  public static final int IMAGE_TEST_REQUEST = 624;
  public static final int DATE_TEST_REQUEST = 625;
  public static final int NAME_TEST_REQUEST = 626;
  public static final int FINGER_TEST_REQUEST = 627;
  public static final int HEART_TEST_REQUEST = 628;
  /**
   * Intent extra key under which a finished test returns its integer score.
   */
  public static final String TEST_RESULT = "test_result";

  /**
   * Id of the single About entry that onPrepareOptionsMenu adds and onOptionsItemSelected matches.
   */
  private static final int MENU_ABOUT_ITEM_ID = 0;

  private SharedPreferences prefs = null;
  private TextView resultStatus = null;
  private String myHashCode = null;
  private Bitmap shotBmp = null;
  private View fbShareDialog = null;
  private Button postButton = null;
  private Button cancelButton = null;
  private ImageView previewImage = null;
  private TextView previewText = null;
  private ProgressBar progressBar = null;
  private int finalValue = -1;
  private int animCounter = 0;
  private float rotation = 0.0f;
  private float oldRotation = 0.0f;
  private View exitDialogView = null;
  /**
   * Static, so it keeps its value across activity instances; onCreate overwrites it only when the
   * launching intent carries a "fromReminder" extra.
   */
  private static boolean fromReminder;
  /**
   * Holds the "startAd" setting read by the most recent startWithAd call.
   */
  private static boolean testRun;
  private AdView adBanner;

  private ImageButton imageFaceBookShare;
  private View imageFaceBookShareFrame;
  private ImageButton imageRestart;
  private View imageRestartFrame;

  /**
   * Launches activityClass for a result and forwards fromReminder. When the remote "startAd"
   * setting is true, it first tries to show an interstitial and hands over the launch as the
   * continuation to run afterwards.
   */
  private void startWithAd(final Class activityClass, final int requestCode) {
    // Defaults to true, so if reading AppBrain settings throws, the ad path is still taken.
    testRun = true;
    try {
      testRun =
          Boolean.parseBoolean(AppBrain.getSettings().get("startAd", "true"));
    } catch (Exception ignored) {
    }
    // The launch is wrapped in a Runnable so it can run right away or be passed to the
    // interstitial helper to run later.
    final Runnable runnable = new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent(MainActivity.this, activityClass);
        intent.putExtra("fromReminder", fromReminder);
        startActivityForResult(intent, requestCode);
      }
    };
    if (testRun) {
      InterstitialAd interstitialAd = Helpers.getInterstitialAd(MainActivity.this);
      // Launches directly when no interstitial is available or the helper returns false; otherwise
      // the helper owns the runnable and the launch waits for it.
      if (interstitialAd == null || !Helpers.maybeShowInterstitial(MainActivity.this, interstitialAd, runnable)) {
        runnable.run();
      }
    } else {
      runnable.run();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before setContentView, so this comes first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);


    setContentView(R.layout.activity_main);

    // The banner is created only in this asynchronous callback, so adBanner stays null until
    // initialization completes.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
        adBanner = Helpers.InitAds(MainActivity.this, R.id.ad_main_view);

        // The returned ad is discarded here.
        Helpers.getInterstitialAd(MainActivity.this);
      }
    });

    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    AppBrain.init(this);

    // True only for medium or low screen density; every other density gives false.
    Helpers.isLowDpi
        = (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM
        || getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW);

    Helpers.setFont(this, new int[] { R.id.titleText, R.id.resultStatus, R.id.exit_label, R.id.exit_text, R.id.exit_alt },
        getString(R.string.title_font));
    Helpers.fixFontSize(this, new int[] {R.id.titleText});

    resultStatus = (TextView) findViewById(R.id.resultStatus);


    View title = findViewById(R.id.titleText);
    // Shrinks the title once if its text is much taller than the current font size
    title.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(
          View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
          int oldRight, int oldBottom) {
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        if (v.getTag() == null && width > 0 && v instanceof TextView) {
          TextView title = (TextView) v;
          Paint textPaint = title.getPaint();
          String text = getString(R.string.love_test);
          Rect textBound = new Rect();
          textPaint.getTextBounds(text, 0, text.length(), textBound);
          float fntSize = title.getTextSize();
          float heightPixels = textBound.height();
          // Example: with a font size of 40px and a measured text height of 100px, 90 > 80, so the
          // new size is 40*40*2.1/100 = 33.6px.
          if (heightPixels * 0.9 > 2*fntSize) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize()*fntSize*2.1f/heightPixels);
            // The tag marks the view as already resized, so the layout pass triggered by
            // setTextSize does not shrink it again.
            title.setTag("RESIZED");
          }
        }
      }
    });


    imageFaceBookShare = (ImageButton) findViewById(R.id.resultFaceBookShare);
    imageFaceBookShareFrame = findViewById(R.id.resultFaceBookShareFrame);
    imageRestart = (ImageButton) findViewById(R.id.resultRestart);
    imageRestartFrame = findViewById(R.id.resultRestartFrame);
    fbShareDialog = findViewById(R.id.facebook_share_dialog);
    fbShareDialog.setVisibility(View.GONE);



    imageFaceBookShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent i = new Intent(MainActivity.this, PrankActivity.class);
        i.putExtra("prankType", NameTestActivity.PRANK_TYPE);
        i.putExtra("background", R.drawable.background_name_test);
        MainActivity.this.startActivity(i);
      }
    });

    imageRestart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Removes every stored test score so that calcTestCnt drops back to 0, then also clears
        // the name test's own stored result.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("image");
        editor.remove("date");
        editor.remove("name");
        editor.remove("finger");
        editor.remove("heart");
        editor.commit();
        NameTestActivity.clearResult(prefs);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            resultStatus.setText(R.string.how_do_you_fit);
          }
        });
      }
    });

    progressBar = (ProgressBar)findViewById(R.id.calcProgressBar);
    progressBar.setVisibility(View.INVISIBLE);
    previewImage = (ImageView) findViewById(R.id.facebook_prevew_image);
    previewText = (TextView) findViewById(R.id.facebook_prevew_text);


    postButton = (Button) findViewById(R.id.facebook_share_post);
    postButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        fbShareDialog.setVisibility(View.GONE);
      }
    });
    cancelButton = (Button) findViewById(R.id.facebook_share_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        fbShareDialog.setVisibility(View.GONE);
      }
    });

    ImageButton calcResultButton = (ImageButton) findViewById(R.id.resultCalcResultButton);
    calcResultButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startWithAd(NameTestActivity.class, NAME_TEST_REQUEST);
      }
    });
    calcResultButton.setEnabled(true);

    // Only an intent carrying the extra changes the static flag; otherwise the previous value is
    // kept.
    if (getIntent() != null && getIntent().hasExtra("fromReminder")) {
      fromReminder = getIntent().getBooleanExtra("fromReminder", false);
    }

    ImageButton buttonPrankSettings = (ImageButton) findViewById(R.id.button_prank_settings);
    buttonPrankSettings.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(MainActivity.this, PrankActivity.class);
        i.putExtra("prankType", NameTestActivity.PRANK_TYPE);
        i.putExtra("background", R.drawable.background_name_test);
        MainActivity.this.startActivity(i);
      }
    });
    // Hidden straight after its listener is attached, so the prank settings are reachable here
    // only through the share button.
    buttonPrankSettings.setVisibility(View.GONE);
  }

  protected void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    // With no focused view there is no window token to hide the keyboard from.
    View focused = getCurrentFocus();
    if (focused == null)
      return;
    imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  /**
   * Counts how many of the five test scores are stored, treating -1 (missing) as not taken.
   * Example: image=70, name=55 and the rest unset gives 2.
   */
  private int calcTestCnt() {
    int[] testResults = new int[] {
        prefs.getInt("image", -1),
        prefs.getInt("date", -1),
        prefs.getInt("name", -1),
        prefs.getInt("finger", -1),
        prefs.getInt("heart", -1)
    };
    int sum = 0;
    for (int i = 0; i < testResults.length; ++i) {
      sum += (testResults[i] == -1)?0:1;
    }
    return sum;
  }

  @Override
  protected void onPause() {
    // adBanner may still be null if ads initialization has not finished, hence the check here and
    // in onDestroy and onResume.
    if (adBanner != null) {
      adBanner.pause();
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    if (adBanner != null) {
      adBanner.destroy();
    }
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    if (adBanner != null) {
      adBanner.resume();
    }
    super.onResume();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results arriving without data are ignored. A result that has data but no score extra stores
    // -1, which calcTestCnt counts as not taken.
    if (requestCode == NAME_TEST_REQUEST && data != null) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("name", data.getIntExtra(TEST_RESULT, -1));
      editor.commit();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    try {
      Boolean.parseBoolean(AppBrain.getSettings().get("ExitDialog", "true"));
    } catch (Exception ignored) {
    }
    // While the share panel is visible, Back only hides it; otherwise the default handling
    // finishes the activity.
    if (fbShareDialog.getVisibility() == View.VISIBLE) {
      fbShareDialog.setVisibility(View.GONE);
      return;
    }
    super.onBackPressed();
  }

  /**
   * Shows the score as text, or "?" when it is -1, meaning not taken.
   */
  private void setTestResultText(int resourceId, int testResult) {
    TextView tv = (TextView) findViewById(resourceId);
    if (testResult != -1) {
      tv.setText(String.valueOf(testResult));
    } else {
      tv.setText("?");
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // onPrepareOptionsMenu runs each time the menu opens, so the item is added only while the menu
    // is still empty, which prevents duplicates.
    if (menu.size() == 0) {
      menu.add(0, MENU_ABOUT_ITEM_ID , 0, "About");
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == MENU_ABOUT_ITEM_ID) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setTitle("About");
      dialog.setMessage(Helpers.readRawTextFile(this, R.raw.about));
      dialog.setPositiveButton(R.string.close_dialog, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Only a positive button is registered, so the negative case never fires here.
          switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
              dialog.dismiss();
              break;
            case DialogInterface.BUTTON_NEGATIVE:
              break;
          }
        }
      });
      dialog.show();
    }
    return super.onOptionsItemSelected(item);
  }

  private void showExitDialog() {
    Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    exitDialogView.setVisibility(View.VISIBLE);
    exitDialogView.setAnimation(animation);
    exitDialogView.startAnimation(animation);

  }

  /**
   * True when the application is built with the debuggable flag set.
   */
  public boolean isDebug() {
    return ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
  }

  /**
   * Shows a privacy dialog each time the activity starts, until the user accepts it. The title
   * switches to "EU Consent" when the default message is used and the country is unknown or in the
   * list.
   */
  protected void onStart(){
    List<String> EUCountries = new ArrayList<>();
    String[] countries = {"BE", "BG", "CZ", "DK",
        "DE", "EE", "IE", "EL", "GR", "ES", "FR", "HR", "IT", "CY", "LV", "LT", "LU", "HU", "MT", "NL", "AT",
        "PL", "PT", "RO", "SI", "SK", "FI", "SE", "UK", "GB"};

    for (int i = 0; i < countries.length; i++) {
      EUCountries.add(countries[i]);
    }

    String country = getUserCountry(this);
    String message = getString(R.string.cookies_message);
    String title = "Privacy policy";

    Calendar date_GDPR = Calendar.getInstance();
    date_GDPR.set(2015, Calendar.SEPTEMBER, 29);
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    // getUserCountry returns lower case, so the code is upper-cased before the lookup. A null
    // country counts as EU here, so the consent title is shown.
    if(message == null || message.length() <= 0) {
      message = getString(R.string.cookies_default_message);
      if(country == null || EUCountries.contains(country.toUpperCase())) title = "EU Consent";
    };

    // Uses a separate "localPreferences" file, kept apart from the default preferences that hold
    // the scores.
    final SharedPreferences sp = getSharedPreferences("localPreferences", MODE_PRIVATE);
    boolean isFirst = sp.getBoolean("isFirstRun", true);
    if(isFirst) {
      // Cancel finishes the activity and leaves isFirstRun true, so the dialog returns on the next
      // start; only OK commits false and stops it appearing.
      new AlertDialog.Builder(this).setTitle(title).setMessage(message)
          .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> finish())
          .setNeutralButton(android.R.string.ok, (dialogInterface, i) -> sp.edit().putBoolean("isFirstRun", false).commit())
          .show();
    }
    super.onStart();
  }

  /**
   * Returns the SIM country code, or else, on non-CDMA phones, the network country code, both
   * lower-cased. It returns "none" when a phone radio exists but neither two-letter code is
   * available. It returns null for devices with no phone type or a SIP type, or when a telephony
   * call throws.
   */
  public static String getUserCountry(Context context) {
    try {
      final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      final String simCountry = tm.getSimCountryIso();
      // Only a two-letter ISO code is accepted; anything else falls through to the next source.
      if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
        return simCountry.toLowerCase(Locale.US);
      }
      // The network country is consulted only on non-CDMA phones.
      if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
        String networkCountry = tm.getNetworkCountryIso();
        if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
          return networkCountry.toLowerCase(Locale.US);
        }
      }
      if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_SIP)
        return "none";
    }
    catch (Exception e) { e.printStackTrace(); }
    return null;
  }
}
