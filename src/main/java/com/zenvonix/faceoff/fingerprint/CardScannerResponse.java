/*
 * Holds the card images returned by the scanner as raw byte arrays and carries them across an
 * Android Parcel. writeToParcel writes the front array and then the back array, and the Parcel
 * constructor reads them in that same order, so the two must change together. A null array written
 * by writeByteArray reads back as null from createByteArray.
 */
package com.zenvonix.faceoff.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

public class CardScannerResponse implements Parcelable {
	//Both front and back images will be present in some cases
	private byte[] cardFrontImage;
	private byte[] cardBackImage;

	public CardScannerResponse(byte[] cardFrontImage, byte[] cardBackImage){
		this.cardFrontImage = cardFrontImage;
		this.cardBackImage = cardBackImage;
	}

	public byte[] getCardFrontImage() {
		return cardFrontImage;
	}

	public byte[] getCardBackImage() {
		return cardBackImage;
	}

	protected CardScannerResponse(Parcel in) {
		cardFrontImage = in.createByteArray();
		cardBackImage = in.createByteArray();
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(cardFrontImage);
		dest.writeByteArray(cardBackImage);
	}

	public static final Parcelable.Creator<CardScannerResponse> CREATOR = new Parcelable.Creator<CardScannerResponse>() {
		@Override public CardScannerResponse createFromParcel(Parcel in) {
			return new CardScannerResponse(in);
		}

		@Override public CardScannerResponse[] newArray(int size) {
			return new CardScannerResponse[size];
		}
	};
}
