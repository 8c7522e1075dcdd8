/*
 * Holds the settings for one fingerprint session and carries them between Android components as a
 * Parcelable. Callers fill a Builder, which starts from complete defaults, then call build with
 * the splash values. build rejects liveness for thumb-only and individual-finger capture before
 * copying every Builder field into a new config. writeToParcel and the Parcel constructor must
 * handle the same nine fields in the same order, with enums sent by constant name.
 */
package com.zenvonix.faceoff.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.zenvonix.faceoff.fingerprint.Customization.CustomDialog;
import com.zenvonix.faceoff.fingerprint.Customization.CustomFontFamily;
import com.zenvonix.faceoff.fingerprint.Customization.CustomUI;
import com.zenvonix.faceoff.fingerprint.Customization.UIConfig;

/**
 * This class is to define configuration parameters for the Fingerprint SDK. Instance of
 * this class can be constructed using Builder.
 */
public class FingerprintConfig implements Parcelable {

    /* ----------------------- PUBLIC ENUMERATIONS ------------------ */

    /**
     * Represents the mode of the Fingerprint SDK.
     */
    public enum Mode {
        /**
         * The label is what toString returns, so it is the text shown when a Mode is printed; the
         * constant name, not the label, is what gets parcelled.
         */
        ENROLL("Enroll fingerprint"),
        IDENTIFY("Identify fingerprint"),
        NADRA("Fetch data from NADRA"),
        EXPORT_WSQ("Export WSQ"),
        EXPORT_PNG("Export PNG");

        private String label;

        Mode(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Represents the Hand preference of the Fingerprint SDK.
     */
    public enum Hand {
        /**
         * The enforced variants are separate constants from LEFT and RIGHT; this class only stores
         * the choice and never interprets it.
         */
        LEFT("Left Hand"),
        RIGHT("Right Hand"),
        LEFT_ENFORCED("Left Hand Enforced"),
        RIGHT_ENFORCED("Right Hand Enforced");

        private String label;

        Hand(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Represents the Finger preference of the Fingerprint SDK.
     */
    public enum Fingers {
        /**
         * Only INDIVIDUAL, SINGLE_THUMB and TWO_THUMBS are refused by Builder.build when liveness
         * is on; every other value, including the optimized-index ones, passes that check.
         */
        SINGLE_THUMB("Single Thumb"),
        FOUR_FINGERS("4 Fingers"),
        TWO_THUMBS("2 Thumbs"),
        EIGHT_FINGERS("8 Fingers"),
        INDIVIDUAL("Individual Fingers"),
        FOUR_FINGERS_INDEX("4 Fingers + Optimized Index"),
        EIGHT_FINGERS_INDEX("8 Fingers + Optimized Index"),
        DOUBLE_OPTIMIZE("8 Fingers + Optimized Index & Little");

        private String label;

        Fingers(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            // The label, not the constant name, appears in the build exception message, e.g.
            // "Liveness is not supported for '2 Thumbs'".
            return this.label;
        }
    }


    /* ----------------------- MEMBER VARIABLES --------------------- */

    /**
     * Configuration parameters
     */
    private Mode mode;
    private Hand hand;
    private Fingers fingers;
    private boolean liveness;
    /**
     * The Builder default has null client id and secret, so hasCredentials() on it returns false
     * until the caller supplies a NadraConfig with both set.
     */
    private NadraConfig nadraConfig;
    private boolean packPng;
    private UIConfig uiConfig;
    /**
     * The splash values have no Builder setters; they come only from the arguments passed to
     * build.
     */
    private int splashLogo;
    private int splashMessageColor;


    /* ----------------------- CONSTRUCTORS ------------------------- */

    /**
     * Creator for Parcelable
     */
    public static final Parcelable.Creator<FingerprintConfig> CREATOR =
            new Parcelable.Creator<FingerprintConfig>() {
                // Android calls this to rebuild a config from a Parcel; it delegates to the Parcel
                // constructor, so both must stay in step with writeToParcel.
                public FingerprintConfig createFromParcel(Parcel in) {
                    return new FingerprintConfig(in);
                }

                public FingerprintConfig[] newArray(int size) {
                    return new FingerprintConfig[size];
                }
            };


    /**
     * Constructor using Builder
     *
     * @param builder Builder object
     */
    public FingerprintConfig(Builder builder) {
        // Copies values and object references; later setter calls on the same Builder replace its
        // fields and leave this config unchanged.
        this.mode = builder.mode;
        this.hand = builder.hand;
        this.fingers = builder.fingers;
        this.liveness = builder.liveness;
        this.nadraConfig = builder.nadraConfig;
        this.packPng = builder.packPng;
        this.uiConfig = builder.uiConfig;
        this.splashLogo = builder.splashLogo;
        this.splashMessageColor = builder.splashMessageColor;
    }


    /**
     * Constructor for Parcelable
     *
     * @param in a parcel
     */
    public FingerprintConfig(Parcel in) {
        // Reads in the exact order writeToParcel writes: three enum names, the liveness byte,
        // NadraConfig, the packPng byte, UIConfig, then the two ints. valueOf throws
        // IllegalArgumentException for a name with no matching constant.
        this.mode = Mode.valueOf(in.readString());
        this.hand = Hand.valueOf(in.readString());
        this.fingers = Fingers.valueOf(in.readString());
        // Any nonzero byte means true, matching the 1 or 0 written for liveness and packPng.
        this.liveness = in.readByte() != 0;
        // The class loader lets the Parcel find the nested type's CREATOR; a null written by
        // writeParcelable comes back as null.
        this.nadraConfig = in.readParcelable(NadraConfig.class.getClassLoader());
        this.packPng = in.readByte() != 0;
        this.uiConfig = in.readParcelable(UIConfig.class.getClassLoader());
        this.splashLogo = in.readInt();
        this.splashMessageColor = in.readInt();
    }


    /* ----------------------- GETTERS ------------------------------ */

    /**
     * @return the fingerprint mode
     */
    public Mode getMode() {
        return this.mode;
    }

    /**
     * @return the fingerprint hand preference
     */
    public Hand getHand() {
        return this.hand;
    }

    /**
     * @return the fingerprint finger preference
     */
    public Fingers getFingers() {
        return this.fingers;
    }

    /**
     * @return flag for liveness detection
     */
    public boolean isLiveness() {
        return liveness;
    }

    /**
     * @return the nadra config
     */
    public NadraConfig getNadraConfig() {
        return nadraConfig;
    }

    /**
     * @return flag for packing fingerprints as PNG
     */
    public boolean isPackPng() {
        return packPng;
    }

    /**
     * @return the UI config
     */
    public UIConfig getUiConfig() {
        return uiConfig;
    }

    /**
     * @return splash logo resource id
     */
    public int getSplashLogo() {
        return splashLogo;
    }

    /**
     * @return splash message color
     */
    public int getSplashMessageColor() {
        return splashMessageColor;
    }


    /* ----------------------- PARCELABLE INTERFACE METHODS --------- */

    public int describeContents() {
        // No file descriptors or other special objects are written, so no content flags are set.
        return 0;
    }


    public void writeToParcel(Parcel dest, int flags) {
        // Enums go out as name() strings so the Parcel constructor can restore them with valueOf;
        // a null mode, hand or fingers makes this throw NullPointerException.
        dest.writeString(mode.name());
        dest.writeString(hand.name());
        dest.writeString(fingers.name());
        dest.writeByte((byte) (liveness ? 1 : 0));
        dest.writeParcelable(nadraConfig, flags);
        dest.writeByte((byte) (packPng ? 1 : 0));
        dest.writeParcelable(uiConfig, flags);
        dest.writeInt(splashLogo);
        dest.writeInt(splashMessageColor);
    }


    /**
     * Builder for constructing FingerprintConfig.
     */
    public static final class Builder {

        /**
         * Member variables for the Builder
         */
        private Mode mode;
        private Hand hand;
        private Fingers fingers;
        private boolean liveness;
        private NadraConfig nadraConfig;
        private boolean packPng;
        /**
         * These three are used only in the constructor to assemble the default UIConfig;
         * setUiConfig replaces uiConfig but leaves them untouched, and build never reads them.
         */
        private CustomUI customUi;
        private CustomDialog customDialog;
        private CustomFontFamily customFontFamily;
        private UIConfig uiConfig;
        private int splashLogo;
        private int splashMessageColor;


        /**
         * Default Constructor
         */
        public Builder() {
            // The defaults are Mode.NADRA, left hand, four fingers, liveness off and PNG packing
            // off, a combination that passes the liveness check in build.
            this.mode = Mode.NADRA;
            this.hand = Hand.LEFT;
            this.fingers = Fingers.FOUR_FINGERS;
            this.liveness = false;
            this.nadraConfig = new NadraConfig(
                    NadraConfig.NadraHost.ZENVONIX,
                    null,
                    null,
                    "",
                    "",
                    ""
            );
            this.packPng = false;
            // The arguments are positional, so each value's role follows the parameter order of
            // the CustomUI constructor.
            this.customUi = new CustomUI(
                    0xFF29166E,
                    0xFFFFFFFF,
                    -1,
                    -1,
                    0xFF29166E,
                    0xFFFFFFFF,
                    -1,
                    false,
                    "CONTINUE ",
                    0xFF000000,
                    0xFFFFFFFF,
                    -1
            );
            this.customDialog = new CustomDialog(
                    0xFFFFFFFF,
                    0xFF29166E,
                    0xFF888888,
                    0xFF29166E,
                    0xFF888888,
                    0xFF29166E,
                    0xFFFFFFFF
            );
            this.customFontFamily = new CustomFontFamily(
                    0,
                    0,
                    0
            );
            // Built from the three default parts above, so a caller that never calls setUiConfig
            // gets this styling.
            this.uiConfig = new UIConfig(
                    customUi,
                    customDialog,
                    customFontFamily
            );

        }

        /**
         * Each setter stores its value as given, without null checks, and returns this for
         * chaining, e.g. new
         * Builder().setMode(Mode.ENROLL).setFingers(Fingers.TWO_THUMBS).build(logo, color)
         * succeeds because liveness stays false.
         */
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

        /**
         * The flag is checked only in build, so calling this before or after setFingers gives the
         * same result.
         */
        public Builder setLiveness(boolean liveness) {
            this.liveness = liveness;
            return this;
        }

        public Builder setNadraConfig(NadraConfig nadraConfig) {
            this.nadraConfig = nadraConfig;
            return this;
        }

        public Builder setPackPng(boolean packPng) {
            this.packPng = packPng;
            return this;
        }

        public Builder setUiConfig(UIConfig uiConfig) {
            this.uiConfig = uiConfig;
            return this;
        }

        /**
         * Must be used to build FingerprintConfig
         *
         * @return FingerprintConfig object
         * @throws LivenessNotSupportedException If liveness is set for individual fingers or thumbs
         */
        @Keep
        public FingerprintConfig build(int splashLogo, int splashMessageColor) throws LivenessNotSupportedException {
            // For example, TWO_THUMBS with liveness on throws, while FOUR_FINGERS with liveness
            // on, or TWO_THUMBS with liveness off, builds. On a throw the splash values are not
            // stored and the Builder can still be used.
            if ((this.fingers == Fingers.INDIVIDUAL || this.fingers == Fingers.SINGLE_THUMB || this.fingers == Fingers.TWO_THUMBS) && this.liveness)
                throw new LivenessNotSupportedException("Liveness is not supported for '" + this.fingers.toString() + "'");
            else {
                // These are stored on the Builder first because the FingerprintConfig constructor
                // copies them from there.
                this.splashLogo = splashLogo;
                this.splashMessageColor = splashMessageColor;

                return new FingerprintConfig(this);
            }
        }
    }
}
