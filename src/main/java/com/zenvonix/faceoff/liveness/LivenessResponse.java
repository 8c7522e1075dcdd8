/*
 * Packs a liveness outcome so the screen can return it in an Intent or through
 * LivenessResponseIPC. All fields are set once in the constructor, and only response and
 * sessionToken have getters. writeToParcel and the Parcel constructor must keep the same field
 * order, with the response enum sent by name.
 */
package com.zenvonix.faceoff.liveness;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a liveness session: the response, the session token the server gave for the
 * selfies (SUCCESS only), a message, and the full and face images when a processor gives them.
 */
public class LivenessResponse implements Parcelable {

    public enum Response {
        SUCCESS, FAILED, TIMEOUT, FACE_LOST, IMAGE_PROCESSING_FAILED
    }

    private Response response;
    private String sessionToken;
    private String message;
    private String fullImage;
    private String faceImage;

    /**
     * Every string may be null, since writeString and readString carry null. response must not be
     * null, because writeToParcel calls name() on it.
     */
    public LivenessResponse(Response response, String sessionToken, String message, String fullImage, String faceImage) {
        this.response = response;
        this.sessionToken = sessionToken;
        this.message = message;
        this.fullImage = fullImage;
        this.faceImage = faceImage;
    }

    protected LivenessResponse(Parcel in) {
        // Throws IllegalArgumentException when the name matches no Response constant.
        response = Response.valueOf(in.readString());
        sessionToken = in.readString();
        message = in.readString();
        fullImage = in.readString();
        faceImage = in.readString();
    }

    public Response getResponse() {
        return response;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(response.name());
        dest.writeString(sessionToken);
        dest.writeString(message);
        dest.writeString(fullImage);
        dest.writeString(faceImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LivenessResponse> CREATOR = new Creator<LivenessResponse>() {
        @Override
        public LivenessResponse createFromParcel(Parcel in) {
            return new LivenessResponse(in);
        }

        @Override
        public LivenessResponse[] newArray(int size) {
            return new LivenessResponse[size];
        }
    };
}
