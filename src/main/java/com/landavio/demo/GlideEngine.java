/*
 * Supplies the picture picker with Glide-backed image loading through one shared instance. Grid
 * cells and folder covers load at fixed small sizes. The preview loads a full bitmap, picks either
 * the plain image view or the subsampling long-image view by the bitmap's shape, and reports the
 * start and end of loading through the picker's callback.
 */
package com.landavio.demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image engine, loading through Glide.
 */
public class GlideEngine implements ImageEngine {

    /**
     * Built once when the class loads; the private constructor leaves createGlideEngine as the
     * only way to get it.
     */
    private static final GlideEngine INSTANCE = new GlideEngine();

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        return INSTANCE;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Preview load: images over three times taller than wide go to the long-image view, others to
     * imageView.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // The callback is optional, and every use of it in this method is null-checked, so the
        // loading indicator appears only when the picker passes one.
        if (callback != null) {
            callback.onShowLoading();
        }
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.onHideLoading();
                }
                // With a width of 1000, a height of 3001 takes the long view but 3000 does not,
                // because the test is strict; a null long view sends every bitmap to imageView.
                boolean isLong = longImageView != null && bitmap.getHeight() > bitmap.getWidth() * 3;
                if (isLong) {
                    // Only one of the two views shows: the long view is made visible and the plain
                    // view is taken out of the layout.
                    longImageView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    longImageView.setImage(ImageSource.cachedBitmap(bitmap));
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load still hides the loading indicator, so the picker is not left
                // showing it, and neither view gets a bitmap.
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // Folder covers decode as a bitmap scaled and center-cropped to 180 by 180 pixels, a
        // little smaller than the 200 by 200 grid cells below.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}
