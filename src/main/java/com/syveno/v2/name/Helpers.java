package com.syveno.v2.name;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shared helpers of both screens: fonts, result texts, screenshots and ads.
 */
public class Helpers {
    /** Set by MainActivity from the screen density; fixFontSize shrinks text only when true. */
    public static boolean isLowDpi = false;

    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final float LOW_DPI_FONT_SCALE = 0.8f;

    /** The interstitial request in flight or loaded; its ad is null until a load answers. */
    private static final PendingAdRequest pendingAdRequest = new PendingAdRequest();

    public static void setFont(Activity activity, int[] viewIds, String fontAsset) {
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontAsset);
        for (int id : viewIds) {
            ((TextView) activity.findViewById(id)).setTypeface(typeface);
        }
    }

    public static void fixFontSize(Activity activity, int[] viewIds) {
        if (!isLowDpi)
            return;
        for (int id : viewIds) {
            TextView view = (TextView) activity.findViewById(id);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * LOW_DPI_FONT_SCALE);
        }
    }

    public static String readRawTextFile(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** The string resource telling what a 0..100 score means. */
    public static int getResultText(int score) {
        if (score < 25)
            return R.string.result_low;
        if (score < 50)
            return R.string.result_fair;
        if (score < 75)
            return R.string.result_good;
        return R.string.result_perfect;
    }

    /** The view as drawn, at its size. */
    public static Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Drops the background drawables' callbacks and empties the view groups of the tree. */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }

    public static AdView InitAds(Activity activity, int viewId) {
        AdView adView = (AdView) activity.findViewById(viewId);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * The loaded interstitial, or null. Without one, a timed-out request is sent again so that an
     * ad is ready next time.
     */
    public static InterstitialAd getInterstitialAd(Activity activity) {
        if (pendingAdRequest.ad == null && pendingAdRequest.isTimeouted()) {
            InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(), pendingAdRequest);
        }
        return pendingAdRequest.ad;
    }

    /**
     * Shows the ad and runs then once it is dismissed; a fresh ad is loaded for the next time.
     * Returns false, showing nothing, when there is no ad.
     */
    public static boolean maybeShowInterstitial(Activity activity, InterstitialAd ad, final Runnable then) {
        if (ad == null)
            return false;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                then.run();
            }
        });
        pendingAdRequest.reset();
        ad.show(activity);
        getInterstitialAd(activity);
        return true;
    }
}
