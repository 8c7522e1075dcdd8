package com.zenvonix.faceoff.liveness;

/**
 * A store for all the app's liveness-related constants:
 */
public class Constants {

    /*
    Indices of the ear landmarks (tragus and earlobe) on both sides of the face:
    */
    public static final int LEFT_TRAGUS = 9;
    /**
     * These are positions in the ALL_POINTS contour list; every points.get with them throws if the
     * contour returned has fewer points than the index used.
     */
    public static final int RIGHT_TRAGUS = 27;
    public static final int LEFT_EARLOBE = 10;
    public static final int RIGHT_EARLOBE = 26;

    /*
     Indices on the nose and chin of the face, for the following face landmarks:
    */
    public static final int NOSE_TOP = 126;
    public static final int NOSE_TIP = 127;
    public static final int CHIN_BOTTOM = 18;

    //Indices on the mouth, for the following face landmarks:
    public static final int UPPER_LIP_CENTER = 103;
    public static final int LOWER_LIP_CENTER = 112;

    //Indices of the upper ears and the top of the forehead:
    public static final int LEFT_EAR_UPPER = 7;
    public static final int RIGHT_EAR_UPPER = 29;
    public static final int FOREHEAD_TOP = 0;
}
