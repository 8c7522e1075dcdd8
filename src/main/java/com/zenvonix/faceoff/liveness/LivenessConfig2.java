/*
 * Provides three shared licensing constants: a formatter with separators for licence dates, a
 * formatter with no separators that gives 14 digits for the request key, and the meta-data name of
 * the licence key.
 */
package com.zenvonix.faceoff.liveness;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Licensing settings: the date formats of the licence fields and of the request key, and the
 * manifest meta-data name under which the host gives its licensing key.
 */
public class LivenessConfig2 {
    public static final SimpleDateFormat licenseDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat requestDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    public static final String metaDataKey = "com.zenvonix.faceoff.liveness.LICENSE_KEY";
}
