/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.fourfexport.defaultui.activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Colours, images, fonts and texts of the capture screens, kept by name. */
public class UICustomization {
    private static final Map<String, Object> values = new ConcurrentHashMap<>();

    private static void set(String name, Object value) {
        if (value == null) values.remove(name); else values.put(name, value);
    }

    public static void setTopBarColor(int v) { set("topBarColor", v); }
    public static void setTopbarTextColor(int v) { set("topBarTextColor", v); }
    public static void setImagesColor(int v) { set("imagesColor", v); }
    public static void setContainerBackgroundColor(int v) { set("containerBackgroundColor", v); }
    public static void setButtonsBackgroundColor(int v) { set("buttonsBackgroundColor", v); }
    public static void setButtonsTextColor(int v) { set("buttonsTextColor", v); }
    public static void setMessageTextColor(int v) { set("messageTextColor", v); }
    public static void setFullWidthButtons(boolean v) { set("fullWidthButtons", v); }
    public static void setGuidanceScreenButtonText(String v) { set("guidanceScreenButtonText", v); }
    public static void setInstructionColor(int v) { set("instructionColor", v); }
    public static void setBackgroundImage(int v) { set("backgroundImage", v); }
    public static void setmScannerOverlayColor(int v) { set("scannerOverlayColor", v); }
    public static void setDialogBackgroundColor(int v) { set("dialogBackgroundColor", v); }
    public static void setDialogTitleColor(int v) { set("dialogTitleColor", v); }
    public static void setDialogMessageColor(int v) { set("dialogMessageColor", v); }
    public static void setDialogImageBackgroundColor(int v) { set("dialogImageBackgroundColor", v); }
    public static void setDialogImageForegroundColor(int v) { set("dialogImageForegroundColor", v); }
    public static void setDialogButtonBackgroundColor(int v) { set("dialogButtonBackgroundColor", v); }
    public static void setDialogButtonTextColor(int v) { set("dialogButtonTextColor", v); }
    public static void setDialogSuccessImage(int v) { set("dialogSuccessImage", v); }
    public static void setDialogSwitchHandImage(int v) { set("dialogSwitchHandImage", v); }
    public static void setDialogErrorImage(int v) { set("dialogErrorImage", v); }
    public static void setTitleFont(int v) { set("titleFont", v); }
    public static void setMessageFont(int v) { set("messageFont", v); }
    public static void setButtonFont(int v) { set("buttonFont", v); }

    /** The value set under this name, or the default. */
    public static int getInt(String name, int defaultValue) {
        Object value = values.get(name);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
