package com.zenvonix.faceoff.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson reads the annotated fields; parcelling writes the same six fields in its own fixed order.
 */
public class NadraConfig implements Parcelable {

    /**
     * Enum for the NADRA host server
     */
    public enum NadraHost {
        /**
         * Each host pairs a token URL with a verification URL, and the getters return them
         * unchanged.
         */
        ZENVONIX("https://auth.example/connect/token",
                "https://backend.example/api/v1.0/Biometrics/Verify"),
        COVALENT("https://ids.partner.example:2053/connect/token",
                "https://backend.partner.example:2083/api/v1.0/Biometrics/Verify");

        private String idsUrl;
        private String verificationUrl;

        NadraHost(String idsUrl, String verificationUrl) {
            this.idsUrl = idsUrl;
            this.verificationUrl = verificationUrl;
        }

        public String getIdsUrl() {
            return this.idsUrl;
        }

        public String getVerificationUrl() {
            return this.verificationUrl;
        }
    }

    /**
     * Enum for the NADRA Host server
     */
    @SerializedName("nadraHost")
    @Expose
    private NadraHost nadraHost;

    /**
     * Client credentials
     */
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

    /**
     * Creator for Parcelable
     */
    public static final Parcelable.Creator<NadraConfig> CREATOR =
            new Parcelable.Creator<NadraConfig>() {
                public NadraConfig createFromParcel(Parcel in) {
                    return new NadraConfig(in);
                }

                public NadraConfig[] newArray(int size) {
                    return new NadraConfig[size];
                }
            };


    /**
     * Constructor for Parcelable
     *
     * @param in a parcel
     */
    protected NadraConfig(Parcel in) {
        // Read order must match writeToParcel. valueOf throws if the host name is unknown.
        this.nadraHost = NadraHost.valueOf(in.readString());
        this.clientId = in.readString();
        this.clientSecret = in.readString();
        this.accountType = in.readString();
        this.area = in.readString();
        this.contactNumber = in.readString();
    }

    /**
     * Parameterized Constructor
     *
     * @param nadraHost        an enum constant which represents the NADRA Host server
     * @param clientId         the client ID
     * @param clientSecret     the client Secret
     * @param accountType      the account type
     * @param area             the area
     * @param contactNumber    the contact number
     */
    public NadraConfig(NadraHost nadraHost, String clientId, String clientSecret, String accountType, String area, String contactNumber) {
        // No checks are made: the Builder default passes null for clientId and clientSecret and
        // empty strings for the rest.
        this.nadraHost = nadraHost;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.accountType = accountType;
        this.area = area;
        this.contactNumber = contactNumber;
    }

    /**
     * @return the NADRA host server
     */
    public NadraHost getNadraHost() {
        return nadraHost;
    }

    /**
     * @return the client ID
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * @return the client secret
     */
    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * @return the account type
     */
    public String getAccountType() {
        return accountType;
    }

    /**
     * @return the area
     */
    public String getArea() {
        return area;
    }

    /**
     * @return the contact number
     */
    public String getContactNumber() {
        return contactNumber;
    }

    /**
     * Write the instance variable values in to a parcel
     *
     * @param dest  a parcel
     * @param flags a flag
     */
    public void writeToParcel(Parcel dest, int flags) {
        // nadraHost must be non-null or name() throws. The string fields may be null, because
        // writeString and readString keep null.
        dest.writeString(this.nadraHost.name());
        dest.writeString(this.clientId);
        dest.writeString(this.clientSecret);
        dest.writeString(this.accountType);
        dest.writeString(this.area);
        dest.writeString(this.contactNumber);
    }


    /**
     * @return an integer
     */
    public int describeContents() {
        return 0;
    }


    /**
     * True only when both clientId and clientSecret are non-null and non-empty; accountType, area
     * and contactNumber are not checked.
     */
    public boolean hasCredentials() {
        return (this.clientId != null && !this.clientId.isEmpty())
                && (this.clientSecret != null && !this.clientSecret.isEmpty());
    }
}
