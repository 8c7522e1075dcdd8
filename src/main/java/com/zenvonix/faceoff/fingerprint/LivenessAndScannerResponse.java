/*
 * Combines the flow's overall Response with the liveness and card-scanner results, either of which
 * may be null, and carries them across a Parcel. The enum is written as a Serializable and the two
 * results as Parcelables, and all three are read back in the order they were written. The enum's
 * numeric codes are the activity result codes that the flow returns.
 */
package com.zenvonix.faceoff.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvonix.faceoff.liveness.LivenessResponse;

public class LivenessAndScannerResponse implements Parcelable {

	/**
	 * Each constant pairs the code set as the activity result with a message that the flow logs.
	 * toString returns the constant name, not the message.
	 */
	public enum Response {

		SUCCESS(111, "Successfully verified"),
		FAILURE(222, "Failed to verify"),
		CANCELLATION(115, "Cancelled"),
		LICENSE_FAILED(119, "Faceoff is not licensed"),

		NO_CAMERA(130, "This device has no camera"),
		CAMERA_PERMISSION_REQUIRED(133, "Camera permission required");

		private int responseCode;
		private String responseMessage;

		Response(int responseCode, String responseMessage){
			this.responseCode = responseCode;
			this.responseMessage = responseMessage;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public String getResponseMessage() {
			return responseMessage;
		}

		@Override public String toString() {
			return name();
		}
	}


	private Response response;
	private LivenessResponse livenessResponse;
	private CardScannerResponse cardScannerResponse;

	/**
	 * The shorter constructors leave the results they omit as null, which is the same as passing
	 * null to the full constructor.
	 */
	public LivenessAndScannerResponse(Response response){
		this.response = response;
	}

	public LivenessAndScannerResponse(Response response, LivenessResponse livenessResponse){
		this.response = response;
		this.livenessResponse = livenessResponse;
	}

	public LivenessAndScannerResponse(Response response, CardScannerResponse cardScannerResponse){
		this.response = response;
		this.cardScannerResponse = cardScannerResponse;
	}

	public LivenessAndScannerResponse(Response response, LivenessResponse livenessResponse, CardScannerResponse cardScannerResponse){
		this.response = response;
		this.livenessResponse = livenessResponse;
		this.cardScannerResponse = cardScannerResponse;
	}

	protected LivenessAndScannerResponse(Parcel in) {
		// readSerializable rebuilds the enum constant. The Parcelable reads pass each type's class
		// loader so the nested objects can be recreated, and a null written by writeParcelable
		// reads back as null.
		response = (Response) in.readSerializable();
		livenessResponse = in.readParcelable(LivenessResponse.class.getClassLoader());
		cardScannerResponse = in.readParcelable(CardScannerResponse.class.getClassLoader());
	}

	public Response getResponse() {
		return response;
	}

	public LivenessResponse getLivenessResponse() {
		return livenessResponse;
	}

	public CardScannerResponse getCardScannerResponse() {
		return cardScannerResponse;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeSerializable(response);
		parcel.writeParcelable(livenessResponse, flags);
		parcel.writeParcelable(cardScannerResponse, flags);
	}

	public static final Parcelable.Creator<LivenessAndScannerResponse> CREATOR = new Parcelable.Creator<LivenessAndScannerResponse>() {
		@Override public LivenessAndScannerResponse createFromParcel(Parcel in) {
			return new LivenessAndScannerResponse(in);
		}

		@Override public LivenessAndScannerResponse[] newArray(int size) {
			return new LivenessAndScannerResponse[size];
		}
	};
}
