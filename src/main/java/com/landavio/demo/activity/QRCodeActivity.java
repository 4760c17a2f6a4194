/*
 * Gets storage and camera permission, launches the scanner for a result, and hands the decoded
 * text to QRCodeUtil before closing. If the permissions are already granted, the scanner opens at
 * once; otherwise it opens only after all of them are granted. The page closes after a successful
 * scan or whenever it restarts after being stopped.
 */
package com.landavio.demo.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.PermissionUtils;
import com.landavio.R;
import com.landavio.demo.Utils.QRCodeUtil;
import com.skl.permissionlib.PermissionUtil;
import com.skl.permissionlib.PermissionsInterface;
import com.yzq.zxinglibrary.android.CaptureActivity;

public class QRCodeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        // isGranted must report both permissions as granted for the direct path.
        String[] unGrantedPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (PermissionUtils.isGranted(unGrantedPermissions)) {
            openQRCode();
        } else {
            // Only allAgree acts; the refusal callbacks leave this page open on its own layout.
            PermissionUtil.builder(this)
                    .addPermissions(unGrantedPermissions)
                    .addPerName("扫描二维码需要相机权限")
                    .execute(new PermissionsInterface() {
                        @Override
                        public void allAgree() {
                            openQRCode();
                        }

                        @Override
                        public void agree(String perName) {

                        }

                        @Override
                        public void refusAndNotPrompt(String perName) {

                        }

                        @Override
                        public void refuse() {

                        }

                        @Override
                        public void refuse(String perName) {

                        }
                    });
        }
    }

    /**
     * 重新回到本页时关闭本页。
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Covers the returns that onActivityResult does not finish, such as a cancelled scan or a
        // result without data.
        finish();
    }

    private void openQRCode() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Started from this activity, even while the permission screen is on top, so the result
        // reaches onActivityResult here.
        startActivityForResult(intent, 99);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 matches the request code passed in openQRCode.
        if (requestCode == 99) { // 返回扫描结果
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The scanner puts its decoded text under this key, and content is passed on
                    // even when it is null.
                    String content = data.getStringExtra("codedContent");
                    QRCodeUtil.callJsSuccessHandlerResutl(content);
                    finish();
                }
            }
        }
    }
}
