/*
 * Starts a live-stream viewing screen from a serializable "params" extra in the launching intent.
 * It closes with a toast when that extra is absent. It paints both containers black, and on first
 * creation it hands the params to a new WatchFragment in the player container.
 */
package com.landavio.demo.activity.zhibo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.ToastUtils;
import com.landavio.R;

public class WatchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // A null intent and a missing extra both end the screen before any layout is set, so the
        // code below always has params.
        if (intent == null || intent.getSerializableExtra("params") == null) {
            ToastUtils.showLong("参数不正确，观看直播失败");
            this.finish();
            return;
        }
        ParamsVO params = (ParamsVO) intent.getSerializableExtra("params");
        this.setContentView(R.layout.activity_watch_play);
        View view = this.findViewById(R.id.frame_main);
        // Clearing the drawable first leaves plain black as the only background behind the player.
        view.setBackground(null);
        view.setBackgroundColor(Color.BLACK);
        view = this.findViewById(R.id.player_container);
        view.setBackground(null);
        view.setBackgroundColor(Color.BLACK);
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            this.init(params);
        }
    }

    private void init(ParamsVO params) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        WatchFragment fragment = new WatchFragment();
        Bundle bundle = new Bundle();
        // The key must match the one WatchFragment reads in onViewCreated, or that fragment
        // finishes the activity.
        bundle.putSerializable("params", params);
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction().add(R.id.player_container, fragment).commit();

    }
}
