/*
 * Loads images for the zoom preview library through Glide and tells its callback only about
 * failures; a successful load goes straight into the image view.
 */
package com.landavio.demo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.previewlibrary.loader.IZoomMediaLoader;

/**
 * The image preview's loader, on Glide.
 */
public class ImageLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView, LoadCallback callback) {
        Glide.with(context).load(path).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // callback is used without a null check, so the preview library must always pass
                // one.
                callback.onLoadFailed();
                // Returning false lets Glide go on handling the failure itself, such as showing
                // any error drawable set on the request.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // False leaves Glide to put the drawable into imageView as usual; the callback
                // hears nothing on success.
                return false;
            }
        }).into(imageView);
    }
}
