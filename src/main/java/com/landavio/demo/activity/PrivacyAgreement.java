/*
 * Shows the privacy agreement with a tappable link to the policy page and gates startup on the
 * user's answer. If consent is already stored, it forwards to the main screen at once without
 * building the layout. Refusing asks for confirmation, then closes every activity and ends the
 * process. Accepting stores the consent flag, runs the service setup that MainApplication skips
 * before consent, and opens the main screen. The flag written here is what MainApplication reads
 * on the next process start.
 */
package com.landavio.demo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.landavio.R;
import com.landavio.demo.Utils.AppPreferences;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.activity.mywebview.MyWebViewActivity;

public class PrivacyAgreement extends AppCompatActivity {
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取SharedPreferences对象
        sharedPreferences = getSharedPreferences(MainApplication.PREFS_NAME, Context.MODE_PRIVATE);
        // 检查是否已同意隐私协议
        boolean notAcceptedPrivacyAgreement = sharedPreferences.getBoolean(MainApplication.NOT_ACCEPTED_PRIVACY_AGREEMENT, true);
        // Reached when consent was already given and this screen opens again; NEW_TASK with
        // CLEAR_TASK drops the current task, this activity included, so back does not return here.
        if (!notAcceptedPrivacyAgreement) {

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("url", SplashActivity.loadDefaultUrl());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            // Returning before setContentView skips building the text, link and buttons.
            return;
        }

        setContentView(R.layout.activity_privacy_agreement);
        // 获取TextView对象
        final TextView privacyText = findViewById(R.id.privactyAgreementText);
        // 获取字符串资源
        String targetString =  getString(R.string.privacyAgreementLocalText);
        // 创建一个SpannableString对象
        SpannableString spannableString = new SpannableString(targetString);
        // 设置超链接样式
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 点击事件处理


                Intent intent = new Intent(getApplicationContext(), MyWebViewActivity.class);
                // Opens the policy page in the in-app web view rather than an external browser.
                intent.putExtra("url","https://h5.app.example/api/help/detailPage/173");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Applies the link colour and underline on top of the default styling.
                super.updateDrawState(ds);
                // 设置文本颜色和下划线
                ds.setUnderlineText(true);
                ds.setColor(Color.BLUE);
            }
        };
        // 设置超链接样式的范围
        spannableString.setSpan(clickableSpan, 38, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 将带有超链接样式的字符串设置为TextView的文本
        privacyText.setText(spannableString);
        // 使TextView可点击
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // The link covers indices 38 to 43 of the string resource, since the end index is
        // exclusive, and setSpan throws if that resource is shorter than 44 characters. The
        // transparent highlight removes the tap background drawn behind the link.
        privacyText.setHighlightColor(Color.TRANSPARENT);

        Button disagree = findViewById(R.id.disagree);
        Button consentAndUse = findViewById(R.id.consentAndUse);

        disagree.setOnClickListener((v)-> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("提示");
            builder.setMessage("我们承诺会保护您的隐私安全，如果您不同意隐私政策将无法使用app，点击确定退出应用程序");

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 确定按钮被点击
                    finishAffinity();
                    // finishAffinity closes this task's activities, then System.exit ends the
                    // whole process.
                    System.exit(0);
                }
            });

            // Cancel needs no action, since the dialog closes itself.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 取消按钮被点击
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        });

        consentAndUse.setOnClickListener((v)-> {
            //更新不同意、使用标志
            SharedPreferences sharedPreferences = getSharedPreferences(MainApplication.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stored before the setup below, so a later process start skips this screen and
            // initialises in MainApplication instead.
            editor.putBoolean(MainApplication.NOT_ACCEPTED_PRIVACY_AGREEMENT, false);
            editor.apply();

            // 初始化Kuang的私有配置
            AppPreferences.getInstance(this, "Kuang");

            // These steps follow the same order as MainApplication.onCreate after consent. On this
            // launch it skipped them, so they run here before the main screen opens.
            MainApplication.setupJSBridge();

            //监听网络的改变
            KuangUtil.addNetworkListener();

            // 白名单
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();

            //网络请求
            MainApplication.initOkgo();

            //记录启动次数
            MainApplication.initHistoryLunch();

            //初始化mob
            MainApplication.initMob();

            //记录活动的activity的个数
            MainApplication.getApplication().registerStep();

            // Clears the task so pressing back on the main screen does not return to the
            // agreement.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("url", SplashActivity.loadDefaultUrl());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }
}
