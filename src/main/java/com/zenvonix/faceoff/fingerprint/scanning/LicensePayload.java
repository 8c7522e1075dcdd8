/*
 * Describes a licensing outcome for telemetry; TelemetryClient serializes it with Gson into an
 * event's payload string. Each constructor fills one case: a checked license with its cached,
 * valid and grace flags; a thrown error, recorded by class name and message; or an error message
 * from the server.
 */
package com.zenvonix.faceoff.fingerprint.scanning;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenvonix.faceoff.fingerprint.licensing.License;

public class LicensePayload {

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

  public LicensePayload(License license, boolean isCached, boolean isValid, boolean isGracePeriod) {
    this.license = license;
    this.isCached = isCached;
    this.isValid = isValid;
    this.isGracePeriod = isGracePeriod;
    exception = null;
    exceptionMessage = null;
  }

  /**
   * isGracePeriod and errorMessage stay at their defaults here. Gson skips null fields by default,
   * so unset strings are left out of the JSON.
   */
  public LicensePayload(Throwable t) {
    this.license = null;
    this.isCached = false;
    this.isValid = false;
    exception = t.getClass().getName();
    exceptionMessage = t.getMessage();
  }

  public LicensePayload(String errorMessage) {
    this.license = null;
    this.isCached = false;
    this.isValid = false;
    this.errorMessage = errorMessage;
  }
}
