/*
 * Holds the outcome of a license check as a Gson-serializable record in one of three shapes: a
 * license with its cached, valid and grace-period flags, a caught Throwable, or a plain error
 * message. TelemetryHelper.trackLicensing serializes it with a default Gson, which ignores @Expose
 * and leaves out null fields, so each shape omits the string fields its constructor left null.
 */
package com.zenvonix.faceoff.fingerprint.Telemetry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.fingerprint.licensing.b;

public class LicensePayload{
    @SerializedName("license")
    @Expose
    private b license;

    @SerializedName("isCached")
    @Expose
    private boolean isCached;

    @SerializedName("isValid")
    @Expose
    private boolean isValid;

    @SerializedName("isGracePeriod")
    @Expose
    private boolean isGracePeriod;

    @SerializedName("exception")
    @Expose
    private String exception;

    @SerializedName("exceptionMessage")
    @Expose
    private String exceptionMessage;

    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;

    public LicensePayload(b license, boolean isCached, boolean isValid, boolean isGracePeriod) {
        this.license = license;
        this.isCached = isCached;
        this.isValid = isValid;
        this.isGracePeriod = isGracePeriod;
        this.exception = null;
        this.exceptionMessage = null;
    }

    /**
     * Keeps the throwable's class name rather than the object; a null getMessage() leaves
     * exceptionMessage out of the JSON.
     */
    public LicensePayload(Throwable ex){
        this.license = null;
        this.isCached = false;
        this.isValid = false;
        this.exception = ex.getClass().getName();
        this.exceptionMessage = ex.getMessage();
    }

    public LicensePayload(String errorMessage) {
        this.license = null;
        this.isCached = false;
        this.isValid = false;
        this.errorMessage = errorMessage;
    }
}
