/*
 * Gson-mapped record of one license check outcome, built by one of three constructors: a license
 * with cached, valid and grace-period flags, a thrown failure kept as class name and message, or
 * plain error text. Fields a constructor leaves unset keep Java defaults.
 */
package com.zenvonix.faceoff.fingerprint.telemetry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.fingerprint.licensing.License;

public class LicenseCheckResult {
    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;

    @SerializedName("license")
    @Expose
    private License license;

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

    public LicenseCheckResult(License license, boolean isCached, boolean isValid, boolean isGracePeriod) {
        this.license = license;
        this.isCached = isCached;
        this.isValid = isValid;
        this.isGracePeriod = isGracePeriod;

        exception = null;
        exceptionMessage = null;
    }

    /**
     * A null throwable throws NullPointerException at getClass; isGracePeriod stays false and
     * errorMessage null.
     */
    public LicenseCheckResult(Throwable throwable) {
        this.license = null;
        this.isCached = false;
        this.isValid = false;

        // Holds the fully qualified name, such as
        // com.zenvonix.faceoff.fingerprint.licensing.LicenseException, not the simple name.
        this.exception = throwable.getClass().getName();
        this.exceptionMessage = throwable.getMessage();
    }

    /**
     * The exception fields stay null and isGracePeriod false.
     */
    public LicenseCheckResult(String errorMessage) {
        this.license = null;
        this.isCached = false;
        this.isValid = false;

        this.errorMessage = errorMessage;
    }
}
