/*
 * Stand-in for the card scanner's configuration (the scanner is a camera device, not to be had
 * here): the instructions for each side, which sides to scan and the flash flag, as a Parcelable
 * with the Builder and getters that the library calls.
 */
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class CardConfig implements Parcelable {

  /** Which sides of the card are scanned: the front alone, or the front then the back. */
  public enum CardScanSide { FRONT, FRONT_AND_BACK }

  private final String frontSideInstruction;
  private final String backSideInstruction;
  private final CardScanSide cardScanSide;
  private final boolean flashOn;

  private CardConfig(Builder builder) {
    frontSideInstruction = builder.frontSideInstruction;
    backSideInstruction = builder.backSideInstruction;
    cardScanSide = builder.cardScanSide;
    flashOn = builder.flashOn;
  }

  protected CardConfig(Parcel in) {
    frontSideInstruction = in.readString();
    backSideInstruction = in.readString();
    cardScanSide = CardScanSide.valueOf(in.readString());
    flashOn = in.readInt() == 1;
  }

  public String getFrontSideInstruction() {
    return frontSideInstruction;
  }

  public String getBackSideInstruction() {
    return backSideInstruction;
  }

  public CardScanSide getCardScanSide() {
    return cardScanSide;
  }

  public boolean isFlashOn() {
    return flashOn;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(frontSideInstruction);
    dest.writeString(backSideInstruction);
    dest.writeString(cardScanSide.name());
    dest.writeInt(flashOn ? 1 : 0);
  }

  public static final Creator<CardConfig> CREATOR = new Creator<CardConfig>() {
    @Override
    public CardConfig createFromParcel(Parcel in) {
      return new CardConfig(in);
    }

    @Override
    public CardConfig[] newArray(int size) {
      return new CardConfig[size];
    }
  };

  public static final class Builder {
    private String frontSideInstruction = "Place the front of the card in the frame";
    private String backSideInstruction = "Place the back of the card in the frame";
    private CardScanSide cardScanSide = CardScanSide.FRONT;
    private boolean flashOn;

    public Builder setFrontSideInstruction(String instruction) {
      frontSideInstruction = instruction;
      return this;
    }

    public Builder setBackSideInstruction(String instruction) {
      backSideInstruction = instruction;
      return this;
    }

    public Builder setCardScanSide(CardScanSide side) {
      cardScanSide = side;
      return this;
    }

    public Builder setIsFlashOn(boolean on) {
      flashOn = on;
      return this;
    }

    public CardConfig build() {
      return new CardConfig(this);
    }
  }
}
