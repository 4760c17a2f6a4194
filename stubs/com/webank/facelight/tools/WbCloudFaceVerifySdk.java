// Stand-in for the WeBank face verification SDK (com.webank.facelight), which no registry serves: checks the inputs, then reports that the service can't be reached; never verifies.
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class WbCloudFaceVerifySdk {
    /** Code of a DOMAIN_PARAMS error: the field named in desc is missing or empty. */
    public static final String CODE_PARAM_MISSING = "11001";
    /** Code of a DOMAIN_NATIVE_PROCESS error: the verification service can't be reached. */
    public static final String CODE_SERVICE_UNREACHABLE = "21001";

    private static final String UNREACHABLE = "the face verification service can't be reached from this device";
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    /** Carried in the Bundle under "inputData"; keeps what the service would check first. */
    public static class InputData implements Serializable {
        final String faceId;
        final String name;
        final String idNo;
        final String agreementNo;
        final String openApiAppId;
        final String openApiNonce;
        final String openApiUserId;
        final String openApiSign;
        final String keyLicence;

        /** For init: the user is named by name and ID number. */
        public InputData(String name, String idType, String idNo, String agreementNo, String clientIp, String gps,
                         String openApiAppId, String openApiAppVersion, String openApiNonce, String openApiUserId,
                         String openApiSign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this(null, name, idNo, agreementNo, openApiAppId, openApiNonce, openApiUserId, openApiSign, keyLicence);
        }

        /** For initSdk: the user is named by a faceId the caller's server obtained. */
        public InputData(String faceId, String agreementNo, String clientIp, String gps, String openApiAppId,
                         String openApiAppVersion, String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this(faceId, null, null, agreementNo, openApiAppId, openApiNonce, openApiUserId, openApiSign, keyLicence);
        }

        private InputData(String faceId, String name, String idNo, String agreementNo, String openApiAppId,
                          String openApiNonce, String openApiUserId, String openApiSign, String keyLicence) {
            this.faceId = faceId;
            this.name = name;
            this.idNo = idNo;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.keyLicence = keyLicence;
        }
    }

    public interface FaceVerifyResultListener {
        void onFinish(WbFaceVerifyResult result);
    }

    public static class WbFaceVerifyResult {
        private final boolean success;
        private final WbFaceError error;

        WbFaceVerifyResult(boolean success, WbFaceError error) {
            this.success = success;
            this.error = error;
        }

        public boolean isSuccess() {
            return success;
        }

        /** The service's signature of the result; null, as no service answered. */
        public String getSign() {
            return null;
        }

        public String getLiveRate() {
            return null;
        }

        public String getSimilarity() {
            return null;
        }

        public String getUserImageString() {
            return null;
        }

        public WbFaceError getError() {
            return error;
        }
    }

    /** Login for a user named by name and idNo (InputData's first constructor). */
    public void init(Context context, Bundle data, WbCloudFaceVeirfyLoginListner listener) {
        login(data, listener, false);
    }

    /** Login for a user named by faceId (InputData's second constructor). */
    public void initSdk(Context context, Bundle data, WbCloudFaceVeirfyLoginListner listener) {
        login(data, listener, true);
    }

    /** Only reached after a login success, which this stand-in never gives; answers unverified all the same. */
    public void startWbFaceVeirifySdk(Context context, FaceVerifyResultListener listener) {
        listener.onFinish(new WbFaceVerifyResult(false, unreachable()));
    }

    private void login(Bundle data, WbCloudFaceVeirfyLoginListner listener, boolean byFaceId) {
        InputData in = data == null ? null : (InputData) data.getSerializable("inputData");
        if (in == null) {
            listener.onLoginFailed(missing("inputData"));
            return;
        }
        Map<String, String> required = new LinkedHashMap<>();
        if (byFaceId) {
            required.put("faceId", in.faceId);
        } else {
            required.put("name", in.name);
            required.put("idNo", in.idNo);
        }
        required.put("agreementNo", in.agreementNo);
        required.put("openApiAppId", in.openApiAppId);
        required.put("openApiNonce", in.openApiNonce);
        required.put("openApiUserId", in.openApiUserId);
        required.put("openApiSign", in.openApiSign);
        required.put("keyLicence", in.keyLicence);
        for (Map.Entry<String, String> entry : required.entrySet()) {
            if (entry.getValue() == null || entry.getValue().trim().isEmpty()) {
                listener.onLoginFailed(missing(entry.getKey()));
                return;
            }
        }
        listener.onLoginFailed(unreachable());
    }

    private static WbFaceError missing(String field) {
        return new WbFaceError(WbFaceError.DOMAIN_PARAMS, CODE_PARAM_MISSING, field + " is missing or empty",
                "the input " + field + " is required");
    }

    private static WbFaceError unreachable() {
        return new WbFaceError(WbFaceError.DOMAIN_NATIVE_PROCESS, CODE_SERVICE_UNREACHABLE, "service unreachable", UNREACHABLE);
    }
}
