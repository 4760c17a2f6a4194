// Stand-in for the WeBank face verification SDK (com.webank.facelight), which no registry serves: why a login or verification failed.
package com.webank.facelight.contants;

public class WbFaceError {
    /** A required input was missing or empty. */
    public static final String DOMAIN_PARAMS = "WBFaceErrorDomainParams";
    /** The verification service could not be used. */
    public static final String DOMAIN_NATIVE_PROCESS = "WBFaceErrorDomainNativeProcess";

    private final String domain;
    private final String code;
    private final String desc;
    private final String reason;

    public WbFaceError(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }

    public String getDomain() {
        return domain;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "WbFaceError{domain=" + domain + ", code=" + code + ", desc=" + desc + ", reason=" + reason + "}";
    }
}
