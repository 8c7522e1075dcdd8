/*
 * Describes one license-validation outcome for telemetry, which
 * TelemetryClient.sendValidationReport turns into JSON with Gson and posts under event code "201".
 * The three constructors cover a finished check, a thrown exception and a plain error message, and
 * each sets platform to "Android".
 */
package com.zenvonix.faceoff.fingerprint.telemetry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.fingerprint.licensing.LicenseInfo;

public class ValidationReport {

    @SerializedName("license")
    @Expose
    private LicenseInfo license;

    @SerializedName("isCached")
    @Expose
    private boolean isCached;

    @SerializedName("isValid")
    @Expose
    private boolean isValid;

    @SerializedName("exception")
    @Expose
    private String exception;

    @SerializedName("exceptionMessage")
    @Expose
    private String exceptionMessage;

    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;

    @SerializedName("platform")
    @Expose
    private String platform;

    public ValidationReport(LicenseInfo license, boolean isCached, boolean isValid) {
        this.license = license;
        this.isCached = isCached;
        this.isValid = isValid;
        this.exception = null;
        this.exceptionMessage = null;
        this.platform = "Android";
    }

    /**
     * Records the exception's class name and message; license stays null and both flags are false,
     * so this report always shows an invalid result.
     */
    public ValidationReport(Exception e) {
        this.license = null;
        this.isCached = false;
        this.isValid = false;
        this.exception = e.getClass().getName();
        this.exceptionMessage = e.getMessage();
        this.platform = "Android";
    }

    /**
     * Only this constructor sets errorMessage; exception and exceptionMessage keep their default
     * null.
     */
    public ValidationReport(String errorMessage) {
        this.license = null;
        this.isCached = false;
        this.isValid = false;
        this.errorMessage = errorMessage;
        this.platform = "Android";
    }
}
