// Stand-in for the Facebook SDK's share dialog: hands the photos' captions to the Facebook app
// with ACTION_SEND, and reports onError to the registered callback when the app cannot be started.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /** True when the Facebook app is installed. */
    public static boolean canShow(Class<?> contentType) {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(Activity activity, SharePhotoContent content) {
        StringBuilder text = new StringBuilder();
        for (SharePhoto photo : content.getPhotos()) {
            text.append(photo.getCaption());
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(FACEBOOK_PACKAGE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException(e.getMessage()));
            }
        }
    }
}
