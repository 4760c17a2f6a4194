/*
 * Lets the user view and edit the stored self_url address. Saving writes it to AppPreferences and
 * returns RESULT_OK to the caller, while back closes without saving.
 */
package com.landavio.demo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landavio.R;
import com.landavio.demo.Utils.AppPreferences;

public class SettingsActivity extends Activity {

    private TextView tv_back;
    private EditText editText;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        tv_back = findViewById(R.id.tv_back);
        editText = findViewById(R.id.et_url);
        button = findViewById(R.id.btn_save);

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The empty default shows a blank field when nothing has been saved.
        Object url = AppPreferences.getData("self_url", "");
        editText.setText(String.valueOf(url));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved exactly as typed, blanks included; SplashActivity.loadDefaultUrl uses it
                // only in debug builds and only when it is not blank after trimming.
                AppPreferences.putData("self_url", editText.getText().toString());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

}
