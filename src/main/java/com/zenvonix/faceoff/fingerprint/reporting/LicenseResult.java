/*
 * Carries one licensing outcome for ResultReporter in one of three shapes: a license with its
 * cached and valid flags, an exception's class name and message, or a plain error message. Fields
 * that a constructor does not set stay null or false.
 */
package com.zenvonix.faceoff.fingerprint.reporting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.fingerprint.licensing.License;

public class LicenseResult {
    @SerializedName("license")
    @Expose
    private License license;

    @SerializedName("isCached")
    @Expose
    private boolean cached = false;

    @SerializedName("isValid")
    @Expose
    private boolean valid = false;

    @SerializedName("exception")
    @Expose
    private String exception;

    @SerializedName("exceptionMessage")
    @Expose
    private String exceptionMessage;

    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;

    /**
     * Used by verifyLicense both for licenses that pass the date checks and for those that fail
     * them, as told apart by valid.
     */
    public LicenseResult(License license, boolean cached, boolean valid) {
        this.license = license;
        this.cached = cached;
        this.valid = valid;

        exception = null;
        exceptionMessage = null;
    }

    public LicenseResult(Throwable e) {
        license = null;
        cached = false;
        valid = false;

        // Only the exception's class name and message are kept, not its stack trace or cause.
        exception = e.getClass().getName();
        exceptionMessage = e.getMessage();
    }

    public LicenseResult(String errorMessage) {
        license = null;
        cached = false;
        valid = false;

        this.errorMessage = errorMessage;
    }
}
