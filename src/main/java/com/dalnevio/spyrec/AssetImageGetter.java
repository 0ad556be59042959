package com.dalnevio.spyrec;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the images of the help and welcome texts from the app's assets.
 */
class AssetImageGetter implements Html.ImageGetter {

    final Context context;

    AssetImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        try (InputStream in = context.getAssets().open(source)) {
            Drawable drawable = Drawable.createFromStream(in, source);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        } catch (IOException e) {
            Log.w(getClass().getName(), "No image " + source, e);
            return null;
        }
    }


}
