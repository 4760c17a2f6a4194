/*
 * Starts the broadcaster screen. On first creation it reads a serializable "params" extra and an
 * optional "mode" string from the intent, then passes both as arguments to a new ZhiboFragment in
 * the container. When there is no intent or no params, no fragment is added and the activity stays
 * open with an empty container.
 */
package com.landavio.demo.activity.zhibo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.landavio.R;

public class ZhiboActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Backgrounds of both frames are cleared right after inflation, so only the fragment's
        // content shows.
        this.setContentView(R.layout.activity_video_play);
        FrameLayout frameMain = findViewById(R.id.frame_main);
        FrameLayout container = findViewById(R.id.container);
        frameMain.setBackground(null);
        container.setBackground(null);
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            this.init();
        }
    }

    private void init() {
        Intent intent = this.getIntent();
        if (intent != null) {
            ParamsVO params = (ParamsVO) intent.getSerializableExtra("params");
            if (params != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                ZhiboFragment fragment = new ZhiboFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("params", params);
                // mode may be null. ZhiboFragment starts pushing right away only when mode equals
                // PUSH, ignoring case.
                bundle.putString("mode", intent.getStringExtra("mode"));
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
