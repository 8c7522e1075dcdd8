/*
 * Describes one fingerprint capture session and carries it between Android components as a
 * Parcelable. Callers set fields on the nested Builder, which starts from preset defaults, and
 * then call build(). build() rejects a liveness setting the chosen finger set cannot use and
 * copies the builder's fields into the config. writeToParcel and the Parcel constructor must
 * handle the fields in the same order: four enum names as strings, the NadraConfig, packPng as a
 * byte, the UIConfig, then splashLogo.
 */
package com.zenvonix.faceoff.fingerprint;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenvonix.faceoff.fingerprint.Customization.CustomDialog;
import com.zenvonix.faceoff.fingerprint.Customization.CustomFontFamily;
import com.zenvonix.faceoff.fingerprint.Customization.CustomUI;
import com.zenvonix.faceoff.fingerprint.Customization.UIConfig;

public class FingerprintConfig implements Parcelable {

    /**
     * The four enum fields are parceled by name(), so each must be non-null when the object is
     * written.
     */
    private Mode mode;
    private Hand hand;
    private Fingers fingers;
    private Liveness liveness;
    private NadraConfig nadraConfig;
    private boolean packPng;
    private UIConfig uiConfig;
    private int splashLogo;

    /**
     * Parcel.readParcelable and Intent extras use this to rebuild instances; it delegates to the
     * Parcel constructor.
     */
    public static final Creator<FingerprintConfig> CREATOR = new Creator<FingerprintConfig>() {
        @Override
        public FingerprintConfig createFromParcel(Parcel in) {
            return new FingerprintConfig(in);
        }

        @Override
        public FingerprintConfig[] newArray(int size) {
            return new FingerprintConfig[size];
        }
    };

    /**
     * Only Builder.build() reaches this package-private constructor, so every config built this
     * way has passed the liveness check.
     */
    FingerprintConfig(Builder builder) {
        this.mode = builder.mode;
        this.hand = builder.hand;
        this.fingers = builder.fingers;
        this.liveness = builder.liveness;
        this.nadraConfig = builder.nadraConfig;
        this.packPng = builder.packPng;
        this.uiConfig = builder.uiConfig;
        this.splashLogo = builder.splashLogo;
    }

    /**
     * Reads must match writeToParcel step for step, or every later field comes back shifted.
     * valueOf throws IllegalArgumentException if a parceled name matches no constant of the enum
     * reading it.
     */
    public FingerprintConfig(Parcel in) {
        mode = Mode.valueOf(in.readString());
        hand = Hand.valueOf(in.readString());
        fingers = Fingers.valueOf(in.readString());
        liveness = Liveness.valueOf(in.readString());
        // The NadraConfig class loader is passed so the nested Parcelable's CREATOR can be
        // resolved; this returns null if null was written.
        nadraConfig = in.readParcelable(NadraConfig.class.getClassLoader());
        // A boolean travels as one byte, and any nonzero byte reads back as true.
        packPng = in.readByte() != 0;
        uiConfig = in.readParcelable(UIConfig.class.getClassLoader());
        splashLogo = in.readInt();
    }

    public Mode getMode() {
        return mode;
    }

    public Hand getHand() {
        return hand;
    }

    public Fingers getFingers() {
        return fingers;
    }

    public Liveness getLiveness() {
        return liveness;
    }

    public NadraConfig getNadraConfig() {
        return nadraConfig;
    }

    public boolean isPackPng() {
        return packPng;
    }

    public UIConfig getUiConfig() {
        return uiConfig;
    }

    public int getSplashLogo() {
        return splashLogo;
    }

    /**
     * 0 means no flags, such as file descriptors, are set for this object's contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name() is used instead of toString(), so editing the display labels does not affect
        // parcels. A null enum set through the builder fails here with a NullPointerException.
        dest.writeString(mode.name());
        dest.writeString(hand.name());
        dest.writeString(fingers.name());
        dest.writeString(liveness.name());
        // writeParcelable records the object's class before its contents and also accepts null.
        dest.writeParcelable(nadraConfig, flags);
        dest.writeByte((byte) (packPng ? 1 : 0));
        dest.writeParcelable(uiConfig, flags);
        dest.writeInt(splashLogo);
    }

    /**
     * toString() returns a human-readable label for display, while name() remains the constant
     * name used for parceling.
     */
    public enum Mode {
        ENROLL("Enroll fingerprint"),
        IDENTIFY("Identify fingerprint"),
        NADRA("Fetch data from NADRA"),
        EXPORT_WSQ("Export WSQ"),
        EXPORT_PNG("Export PNG");

        private String label;

        Mode (String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    public enum Hand {
        LEFT("Left Hand"),
        RIGHT("Right Hand"),
        LEFT_ENFORCED("Left Hand Enforced"),
        RIGHT_ENFORCED("Right Hand Enforced");

        private String label;

        Hand (String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * build() checks these constants to decide whether liveness is allowed.
     */
    public enum Fingers {
        SINGLE_THUMB("Single Thumb"),
        FOUR_FINGERS("4 Fingers"),
        TWO_THUMBS("2 Thumbs"),
        EIGHT_FINGERS("8 Fingers"),
        INDIVIDUAL("Individual Fingers"),
        FOUR_FINGERS_INDEX("4 Fingers + Optimized Index"),
        EIGHT_FINGERS_INDEX("8 Fingers + Optimized Index"),
        DOUBLE_OPTIMIZE("8 Fingers + Optimized Index & Little");

        private String label;
        Fingers (String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * This enum has no label, so toString() returns the constant name itself.
     */
    public enum Liveness {
        OFF,
        STRONG,
        WEAK
    }

    /**
     * Fluent setters each assign one field and return this, with no null or range checks, so
     * validation happens only in build().
     */
    public static final class Builder {
        private Mode mode = Mode.NADRA;
        private Hand hand = Hand.LEFT;
        private Fingers fingers = Fingers.FOUR_FINGERS;
        private Liveness liveness = Liveness.OFF;
        /**
         * The default has null client id and secret, so its isToUseBasicAuth() returns false.
         */
        private NadraConfig nadraConfig = new NadraConfig(NadraConfig.NadraHost.ZENVONIX, null, null, "", "", "");
        private boolean packPng = false;
        /**
         * The colors, flag and button text are passed by position, and CustomUI's constructor
         * defines what each position means.
         */
        private CustomUI customUi = new CustomUI(
                0xFF29166E,
                Color.WHITE,
                Color.WHITE,
                Color.WHITE,
                0xFF29166E,
                Color.WHITE,
                Color.WHITE,
                false,
                "CONTINUE ",
                Color.BLACK,
                Color.WHITE,
                Color.WHITE
        );
        private CustomDialog customDialog = new CustomDialog(
                Color.WHITE,
                0xFF29166E,
                Color.GRAY,
                0xFF29166E,
                Color.GRAY,
                0xFF29166E,
                Color.WHITE
        );
        private CustomFontFamily customFontFamily = new CustomFontFamily(
                0,
                0,
                0
        );

        /**
         * These defaults are assembled when the Builder is created. setUiConfig replaces the whole
         * UIConfig, so a caller cannot change just one part of the default.
         */
        private UIConfig uiConfig = new UIConfig(
                customUi,
                customDialog,
                customFontFamily
        );

        /**
         * When setSplashLogo is never called, this keeps Java's default int value of 0.
         */
        private int splashLogo;

        public Builder() {}

        public Builder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setHand(Hand hand) {
            this.hand = hand;
            return this;
        }

        public Builder setFingers(Fingers fingers) {
            this.fingers = fingers;
            return this;
        }

        public Builder setLiveness(Liveness liveness) {
            this.liveness = liveness;
            return this;
        }

        public Builder setNadraConfig(NadraConfig config) {
            this.nadraConfig = config;
            return this;
        }

        public Builder setPackPng(boolean isEnabled) {
            this.packPng = isEnabled;
            return this;
        }

        public Builder setUiConfig(UIConfig uiConfig) {
            this.uiConfig = uiConfig;
            return this;
        }

        public Builder setSplashLogo(int logo) {
            this.splashLogo = logo;
            return this;
        }

        /**
         * Liveness must be OFF for INDIVIDUAL, SINGLE_THUMB and TWO_THUMBS. For example,
         * TWO_THUMBS with WEAK throws and the message quotes the label "2 Thumbs", while
         * FOUR_FINGERS with STRONG builds normally.
         */
        public FingerprintConfig build() throws LivenessNotSupportedException {
            if ((fingers == Fingers.INDIVIDUAL ||
                    fingers == Fingers.SINGLE_THUMB ||
                    fingers == Fingers.TWO_THUMBS ) &&
                    liveness != Liveness.OFF) {
                // The label field is private to Fingers, but it can be read here because both
                // types are nested in the same top-level class.
                throw new LivenessNotSupportedException("Liveness is not supported for '"+fingers.label+"'");
            } else {
                return new FingerprintConfig(this);
            }
        }
    }
}
