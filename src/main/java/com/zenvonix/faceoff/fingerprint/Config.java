/*
 * Bundles the flow mode and the card-scanner settings for one run; it is built through Builder and
 * passed between activities as a Parcel. Builder starts from LIVENESS_THEN_CARD_SCANNER and a
 * default CardConfig, so build() with no setters gives that flow, and the Config constructor
 * copies both values from the builder. Mode travels by its enum name, so the label returned by
 * toString is never stored.
 */
package com.zenvonix.faceoff.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import io.card.payment.CardConfig;

public class Config implements Parcelable {

	public enum Mode {

		LIVENESS("Liveness"),
		CARD_SCANNER("Card scanner"),
		LIVENESS_THEN_CARD_SCANNER("Liveness then card scanner"),
		CARD_SCANNER_THEN_LIVENESS("Card scanner then liveness");

		private String label;

		Mode(String label){
			this.label = label;
		}

		@Override public String toString() {
			return label;
		}
	}

	private Mode mode;
	private CardConfig cardConfig;

	public Config(Builder builder){
		this.mode = builder.mode;
		this.cardConfig = builder.cardConfig;
	}

	protected Config(Parcel in) {
		// valueOf needs the exact constant name that writeToParcel wrote, so renaming a Mode
		// constant breaks reading a Parcel written with the old name.
		mode = Mode.valueOf(in.readString());
		cardConfig = in.readParcelable(CardConfig.class.getClassLoader());
	}

	public Mode getMode() {
		return mode;
	}

	public CardConfig getCardConfig() {
		return cardConfig;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mode.name());
		dest.writeParcelable(cardConfig, flags);
	}

	public static final class Builder {

		/**
		 * These defaults apply to every setting the caller does not set.
		 */
		private Mode mode = Mode.LIVENESS_THEN_CARD_SCANNER;
		private CardConfig cardConfig = new CardConfig.Builder().build();

		public Builder setMode(Mode mode) {
			this.mode = mode;
			return this;
		}

		public Builder setCardConfig(CardConfig cardConfig) {
			this.cardConfig = cardConfig;
			return this;
		}

		@Keep
		public Config build() {
			return new Config(this);
		}

	}

	public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
		@Override public Config createFromParcel(Parcel in) {
			return new Config(in);
		}

		@Override public Config[] newArray(int size) {
			return new Config[size];
		}
	};
}
