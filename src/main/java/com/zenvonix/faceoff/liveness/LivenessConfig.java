/*
 * Holds one liveness session's settings. They are made only through Builder and sent to the screen
 * in an Intent as a Parcelable. The private constructor copies the builder's values at build time,
 * so later builder calls do not change a config already built. writeToParcel and the Parcel
 * constructor must list the fields in the same order; enums travel as their constant names and
 * booleans as 1 or 0. The challenge count and the challenge list are kept apart, and nothing here
 * checks one against the other.
 */
package com.zenvonix.faceoff.liveness;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of one liveness session, passed to the screen under "faceoff_liveness_config". Built
 * with the Builder; what the host does not set keeps the defaults: a 3 second countdown, the front
 * camera, 3 selfies, the background check on, challenges off (3 of all six kinds when on), no ICAO
 * check, AI not skipped, MEDIUM strictness.
 */
public class LivenessConfig implements Parcelable {

    /**
     * Parcelled by name, like Strictness, so the writer and the reader must share the same
     * constant names.
     */
    public enum CameraView {
        FRONT_CAMERA, BACK_CAMERA
    }

    public enum Strictness {
        LOW, MEDIUM, HIGH
    }

    private int countdownSeconds;
    private CameraView cameraView;
    private int selfieCount;
    private boolean backgroundCheckEnabled;
    private boolean challengesEnabled;
    private int challengeCount;
    private String[] challenges;
    private boolean icaoEnabled;
    private boolean skipAi;
    private Strictness strictness;

    /**
     * Copies the reference of the challenges array, not its contents.
     */
    private LivenessConfig(Builder builder) {
        countdownSeconds = builder.countdownSeconds;
        cameraView = builder.cameraView;
        selfieCount = builder.selfieCount;
        backgroundCheckEnabled = builder.backgroundCheckEnabled;
        challengesEnabled = builder.challengesEnabled;
        challengeCount = builder.challengeCount;
        challenges = builder.challenges;
        icaoEnabled = builder.icaoEnabled;
        skipAi = builder.skipAi;
        strictness = builder.strictness;
    }

    /**
     * Reads the fields in exactly writeToParcel's order. valueOf throws IllegalArgumentException
     * when a name matches no constant.
     */
    protected LivenessConfig(Parcel in) {
        countdownSeconds = in.readInt();
        cameraView = CameraView.valueOf(in.readString());
        selfieCount = in.readInt();
        // Any value other than 1 reads as false.
        backgroundCheckEnabled = in.readInt() == 1;
        challengesEnabled = in.readInt() == 1;
        challengeCount = in.readInt();
        // A null array written by writeStringArray comes back as null.
        challenges = in.createStringArray();
        icaoEnabled = in.readInt() == 1;
        skipAi = in.readInt() == 1;
        strictness = Strictness.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(countdownSeconds);
        // cameraView and strictness must be non-null, because name() is called on them here. A
        // Builder given null fails at this point, not at build.
        dest.writeString(cameraView.name());
        dest.writeInt(selfieCount);
        dest.writeInt(backgroundCheckEnabled ? 1 : 0);
        dest.writeInt(challengesEnabled ? 1 : 0);
        dest.writeInt(challengeCount);
        dest.writeStringArray(challenges);
        dest.writeInt(icaoEnabled ? 1 : 0);
        dest.writeInt(skipAi ? 1 : 0);
        dest.writeString(strictness.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LivenessConfig> CREATOR = new Creator<LivenessConfig>() {
        @Override
        public LivenessConfig createFromParcel(Parcel in) {
            return new LivenessConfig(in);
        }

        @Override
        public LivenessConfig[] newArray(int size) {
            return new LivenessConfig[size];
        }
    };

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public int getSelfieCount() {
        return selfieCount;
    }

    public boolean isBackgroundCheckEnabled() {
        return backgroundCheckEnabled;
    }

    public boolean areChallengesEnabled() {
        return challengesEnabled;
    }

    /**
     * Kept apart from getChallenges; a count larger than the list's length is not rejected here.
     */
    public int getChallengeCount() {
        return challengeCount;
    }

    /** Challenge names, as the ChallengeType constant names. */
    public String[] getChallenges() {
        return challenges;
    }

    public boolean isIcaoEnabled() {
        return icaoEnabled;
    }

    public boolean shouldSkipAi() {
        return skipAi;
    }

    public Strictness getStrictness() {
        return strictness;
    }

    /**
     * Starts from the defaults in its field initialisers. Each setter returns this, so calls
     * chain, and build can be called again for separate configs.
     */
    public static class Builder {
        private int countdownSeconds = 3;
        private CameraView cameraView = CameraView.FRONT_CAMERA;
        private int selfieCount = 3;
        private boolean backgroundCheckEnabled = true;
        private boolean challengesEnabled = false;
        private int challengeCount = 3;
        /**
         * Each Builder gets its own default array of the six challenge names.
         */
        private String[] challenges = {"LEFT", "RIGHT", "NOD", "MOUTH", "BLINK", "SMILE"};
        private boolean icaoEnabled = false;
        private boolean skipAi = false;
        private Strictness strictness = Strictness.MEDIUM;

        /**
         * No range check: zero or negative seconds pass through unchanged.
         */
        public Builder setCountdownSeconds(int countdownSeconds) {
            this.countdownSeconds = countdownSeconds;
            return this;
        }

        public Builder setCameraView(CameraView cameraView) {
            this.cameraView = cameraView;
            return this;
        }

        public Builder setSelfieCount(int selfieCount) {
            this.selfieCount = selfieCount;
            return this;
        }

        public Builder setBackgroundCheckEnabled(boolean backgroundCheckEnabled) {
            this.backgroundCheckEnabled = backgroundCheckEnabled;
            return this;
        }

        public Builder setChallengesEnabled(boolean challengesEnabled) {
            this.challengesEnabled = challengesEnabled;
            return this;
        }

        public Builder setChallengeCount(int challengeCount) {
            this.challengeCount = challengeCount;
            return this;
        }

        /**
         * Varargs: setChallenges("LEFT", "BLINK") stores a two-element array, and the names are
         * not checked against ChallengeType here.
         */
        public Builder setChallenges(String... challenges) {
            this.challenges = challenges;
            return this;
        }

        public Builder setIcaoEnabled(boolean icaoEnabled) {
            this.icaoEnabled = icaoEnabled;
            return this;
        }

        public Builder setSkipAi(boolean skipAi) {
            this.skipAi = skipAi;
            return this;
        }

        public Builder setStrictness(Strictness strictness) {
            this.strictness = strictness;
            return this;
        }

        /**
         * Values set after this call do not affect the returned config, except the challenges
         * array, whose reference is shared.
         */
        public LivenessConfig build() {
            return new LivenessConfig(this);
        }
    }
}
