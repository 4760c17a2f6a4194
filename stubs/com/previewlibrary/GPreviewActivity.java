// Stand-in for the preview library (com.previewlibrary), which no registry serves: a tiny preview
// screen showing one image at a time through ZoomMediaLoader's loader, with a dot or "i/n"
// indicator; a tap shows the next image and a tap on the last one closes the screen.
package com.previewlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images from the intent one at a time through the loader set on ZoomMediaLoader, under
 * a dot or "i/n" indicator; a tap shows the next image and a tap on the last one closes the
 * screen, whereas the library's screen pages between zoomable images by swiping.
 */
public class GPreviewActivity extends Activity {
    private List<IThumbViewInfo> images;
    private int index;
    private boolean dots;
    private ImageView imageView;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getParcelableArrayListExtra(GPreviewBuilder.KEY_DATA);
        if (images == null) {
            images = new ArrayList<>();
        }
        index = getIntent().getIntExtra(GPreviewBuilder.KEY_INDEX, 0);
        dots = !GPreviewBuilder.IndicatorType.Number.name().equals(getIntent().getStringExtra(GPreviewBuilder.KEY_TYPE));
        if (images.isEmpty()) {
            finish();
            return;
        }
        index = Math.max(0, Math.min(index, images.size() - 1));
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        root.addView(indicator, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        root.setOnClickListener(v -> {
            if (index + 1 < images.size()) {
                index++;
                show();
            } else {
                finish();
            }
        });
        setContentView(root);
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder();
        if (dots) {
            for (int i = 0; i < images.size(); i++) {
                text.append(i == index ? '●' : '○');
            }
        } else {
            text.append(index + 1).append('/').append(images.size());
        }
        indicator.setText(text);
        imageView.setImageDrawable(null);
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader == null) {
            indicator.append("  (no image loader)");
            return;
        }
        final int shown = index;
        loader.displayImage(this, images.get(index).getUrl(), imageView, () -> {
            if (shown == index) {
                indicator.append("  (load failed)");
            }
        });
    }
}
