/*
 * Holds the settings for the Mode.NADRA flow: which NadraHost pair of token and verify endpoints
 * to use, plus client credentials and account fields. It can be serialized by Gson through its
 * field annotations and passed as a Parcelable, with the constructor and writeToParcel handling
 * the six fields in the same order. isToUseBasicAuth derives a yes/no decision from the two
 * credential strings.
 */
package com.zenvonix.faceoff.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NadraConfig implements Parcelable {

    @SerializedName("nadraHost")
    @Expose
    private NadraHost nadraHost;
    @SerializedName("clientId")
    @Expose
    private String clientId;
    @SerializedName("clientSecret")
    @Expose
    private String clientSecret;
    @SerializedName("accountType")
    @Expose
    private String accountType;
    @SerializedName("area")
    @Expose
    private String area;
    @SerializedName("contactNumber")
    @Expose
    private String contactNumber;

    public static final Creator<NadraConfig> CREATOR = new Creator<NadraConfig>() {
        @Override
        public NadraConfig createFromParcel(Parcel in) {
            return new NadraConfig(in);
        }

        @Override
        public NadraConfig[] newArray(int size) {
            return new NadraConfig[size];
        }
    };

    /**
     * The host is read back by constant name, and an unknown name throws IllegalArgumentException.
     * readString returns null for strings that were written as null.
     */
    protected NadraConfig(final Parcel in) {
        nadraHost = NadraHost.valueOf(in.readString());
        clientId = in.readString();
        clientSecret = in.readString();
        accountType = in.readString();
        area = in.readString();
        contactNumber = in.readString();
    }

    /**
     * No validation is done here, and any argument may be null except that writeToParcel later
     * needs nadraHost.
     */
    public NadraConfig(NadraHost nadraHost, String clientId, String clientSecret, String accountType, String area, String contactNumber) {
        this.nadraHost = nadraHost;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.accountType = accountType;
        this.area = area;
        this.contactNumber = contactNumber;
    }

    public NadraHost getNadraHost() {
        return nadraHost;
    }

    public void setNadraHost(NadraHost nadraHost) {
        this.nadraHost = nadraHost;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null nadraHost throws a NullPointerException at this point.
        dest.writeString(nadraHost.name());
        dest.writeString(clientId);
        dest.writeString(clientSecret);
        dest.writeString(accountType);
        dest.writeString(area);
        dest.writeString(contactNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both values must be non-null and non-empty. For example, clientId "a" with clientSecret ""
     * gives false, and so does the builder default, where both are null.
     */
    public boolean isToUseBasicAuth() {
        return clientId != null && !clientId.isEmpty() && clientSecret != null && !clientSecret.isEmpty();
    }

    /**
     * Each constant pairs a token URL with a verify URL. Only the constant name crosses a Parcel,
     * and the receiving side looks the URLs up again from the enum.
     */
    public enum NadraHost {
        ZENVONIX("https://auth-service.example/connect/token",
                "https://mobile-backend.example/api/v1.0/Biometrics/Verify"),
        COVALENT(
                "https://identity-server.example:2053/connect/token",
                "https://biometrics-backend.example:2083/api/v1.0/Biometrics/Verify");

        private String tokenUrl;
        private String verifyUrl;

        NadraHost(String tokenUrl, String verifyUrl) {
            this.tokenUrl = tokenUrl;
            this.verifyUrl = verifyUrl;
        };

        public String getTokenUrl() {
            return tokenUrl;
        }
        public String getVerifyUrl() {
            return verifyUrl;
        }
    };
}
