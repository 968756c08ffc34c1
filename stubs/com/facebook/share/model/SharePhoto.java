// Stand-in for the Facebook SDK: a photo with its caption. Only the caption is handed on.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    private final String caption;

    private SharePhoto(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public static final class Builder {
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(caption);
        }
    }
}
