package com.zenvonix.faceoff.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvonix.faceoff.fingerprint.FingerprintHelpers.Png;
import com.zenvonix.faceoff.fingerprint.FingerprintHelpers.Wsq;
import com.zenvonix.faceoff.fingerprint.NadraHelpers.NadraMiddlewareReponse;
import com.zenvonix.faceoff.fingerprint.models.IdentificationResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is to package the response of the fingerprint capturing
 */
public class FingerprintResponse implements Parcelable {

    /* ----------------------- STATIC VARIABLES --------------------- */

    /**
     * An enumeration containing all the response codes
     */
    public enum Response {
        /**
         * Codes are explicit, so reordering constants keeps each code; they run from 111 to 134
         * and must stay unique.
         */
        SUCCESS_NADRA(111, "Successfully received NADRA response"),
        SUCCESS_ENROLLMENT(112, "Successfully received ENROLLMENT response"),
        SUCCESS_IDENTIFICATION(113, "Successfully received IDENTIFICATION response"),
        SUCCESS_WSQ_EXPORT(114, "Successfully exported WSQ files"),

        CANCELLATION(115, "Cancelled"),
        SCANNING_FAILURE(116, "Failed to scan fingerprints"),
        LIVENESS_FAILURE(117, "Liveness check failed"),
        /**
         * The message is null until setResponseMessageForError supplies one.
         */
        SCANNING_ERROR(118, null),
        LICENSE_FAILED(119, "Faceoff is not licensed"),

        INVALID_CNIC_NUMBER(120, "Invalid CNIC number"),
        EMPTY_NAME(121, "Person name cannot be empty"),
        FINGERPRINTS_READ_FAILURE(122, "Unable to read the fingerprint"),
        REQUEST_CREATION_FAILED(123, "Could not create request for server"),
        NADRA_REQUEST_FAILED(124, "NADRA request failed"),

        ENROLLMENT_REQUEST_FAILED(125, "Enrollment request failed"),
        IDENTIFICATION_REQUEST_FAILED(126, "Identification request failed"),
        EMPTY_SERVER_RESPONSE(127, "Server response is empty"),
        INITIALIZATION_EXCEPTION(128, "Scanner SDK could not initialize"),
        SUCCESS_PNG_EXPORT(129, "Successfully exported PNG files"),
        NO_CAMERA(130, "This device has no camera"),
        NO_AUTO_FOCUS(131, "This device has no auto-focus"),
        NO_FLASH_LIGHT(132, "This device has no flash light"),
        CAMERA_PERMISSION_REQUIRED(133, "Camera permission required"),

        TOKEN_REQUEST_FAILED(134, "Token request failed");

        private int responseCode;
        private String responseMessage;

        public int getResponseCode() {
            return responseCode;
        }

        public String getResponseMessage() {
            return responseMessage;
        }

        /**
         * Only SCANNING_ERROR accepts a message; other constants return false. Enum constants are
         * shared, so the message changes for every holder in the process.
         */
        public boolean setResponseMessageForError(final String responseMessage) {
            if (this == Response.SCANNING_ERROR) {
                this.responseMessage = responseMessage;
                return true;
            } else {
                return false;
            }
        }

        private Response(int code, String message) {
            this.responseCode = code;
            this.responseMessage = message;
        }
    }


    /* ----------------------- MEMBER VARIABLES --------------------- */

    /**
     * The response code of the fingerprint request
     */
    private Response response;

    /**
     * Response from NADRA MIDDLEWARE
     */
    private NadraMiddlewareReponse nadraMiddlewareReponse;

    /**
     * Identification response from the server
     */
    private IdentificationResponse identificationResponse;

    /**
     * Fingerprint WSQs
     */
    private List<Wsq> wsqList;

    /**
     * Fingerprint PNGs
     */
    private List<Png> pngList;


    /* ----------------------- CONSTRUCTORS ------------------------- */

    /**
     * Constructor to pack fingerprint response
     *
     * @param response Fingerprint response enum objects
     */
    public FingerprintResponse(Response response) {
        // All other fields stay null; pngList can only be attached later through setPngList.
        this.response = response;
    }

    /**
     * Constructor to pack the NADRA response
     *
     * @param nadraMiddlewareReponse a NadraMiddlewareResponse object
     * @param response               Fingerprint response enum objects
     */
    public FingerprintResponse(Response response, NadraMiddlewareReponse nadraMiddlewareReponse) {
        this.response = response;
        this.nadraMiddlewareReponse = nadraMiddlewareReponse;
    }

    /**
     * Constructor to pack the Identification response
     *
     * @param identificationResponse a IdentificationResponse object
     * @param response               Fingerprint response enum objects
     */
    public FingerprintResponse(Response response, IdentificationResponse identificationResponse) {
        this.response = response;
        this.identificationResponse = identificationResponse;
    }

    /**
     * Constructor to pack the List of WSQs
     *
     * @param wsqList  a List of WSQs
     * @param response Fingerprint response enum objects
     */
    public FingerprintResponse(Response response, List<Wsq> wsqList) {
        this.response = response;
        this.wsqList = wsqList;
    }


    /**
     * Constructor for Parcelable
     *
     * @param in a parcel
     */
    public FingerprintResponse(Parcel in) {
        // Read order must match writeToParcel. Enum serialisation carries only the name, so a
        // SCANNING_ERROR message set in another process does not come across.
        this.response = (Response) in.readSerializable();
        this.nadraMiddlewareReponse = in.readParcelable(NadraMiddlewareReponse.class.getClassLoader());
        this.identificationResponse = in.readParcelable(IdentificationResponse.class.getClassLoader());
        // Both lists come back non-null, and empty if null was written. A response that was null
        // before parcelling therefore differs after it.
        this.wsqList = new ArrayList<>();
        in.readList(this.wsqList, Wsq.class.getClassLoader());
        this.pngList = new ArrayList<>();
        in.readList(this.pngList, Png.class.getClassLoader());
    }

    public static final Parcelable.Creator<FingerprintResponse> CREATOR = new Parcelable.Creator<FingerprintResponse>() {
        @Override
        public FingerprintResponse createFromParcel(Parcel in) {
            return new FingerprintResponse(in);
        }

        @Override
        public FingerprintResponse[] newArray(int size) {
            return new FingerprintResponse[size];
        }
    };


    /* ----------------------- GETTERS ------------------------------ */

    /**
     * @return the response
     */
    public Response getResponse() {
        return this.response;
    }

    /**
     * @return the NADRA middleware response
     */
    public NadraMiddlewareReponse getNadraMiddlewareReponse() {
        return nadraMiddlewareReponse;
    }

    /**
     * @return the Identification response
     */
    public IdentificationResponse getIdentificationResponse() {
        return identificationResponse;
    }

    /**
     * @return a List of WSQs
     */
    public List<Wsq> getWsqList() {
        return wsqList;
    }

    /**
     * @return a List of PNGs
     */
    public List<Png> getPngList() {
        return pngList;
    }

    /**
     * @param pngList a List of PNGs
     */
    public void setPngList(List<Png> pngList) {
        this.pngList = pngList;
    }


    /* ----------------------- PARCELABLE INTERFACE METHODS --------- */

    public int describeContents() {
        return 0;
    }


    /**
     * Write the instance variable values in to a parcel
     *
     * @param dest  a parcel
     * @param flags an integer
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.response);
        dest.writeParcelable(this.nadraMiddlewareReponse, flags);
        dest.writeParcelable(this.identificationResponse, flags);
        dest.writeList(this.wsqList);
        dest.writeList(this.pngList);
    }

}
