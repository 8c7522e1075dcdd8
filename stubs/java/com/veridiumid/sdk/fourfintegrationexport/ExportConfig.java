/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.fourfintegrationexport;

import com.veridiumid.sdk.model.biometrics.packaging.IBiometricFormats;

/** Static options of the next capture. */
public class ExportConfig {
    public enum CaptureHand { LEFT, RIGHT, LEFT_ENFORCED, RIGHT_ENFORCED }

    public enum ExportMode { INDIVIDUAL_FINGER, THUMB, TWO_THUMB, FOUR_F, EIGHT_F }

    public enum WSQCompressRatio { COMPRESS_5to1 }

    public static ExportMode mode = ExportMode.FOUR_F;
    private static CaptureHand captureHand = CaptureHand.LEFT;
    private static IBiometricFormats.TemplateFormat format = IBiometricFormats.TemplateFormat.FORMAT_JSON;
    private static boolean packWsq, packPng, packRaw, calculateNfiq, backgroundRemove, packDebugInfo, packExtraScale,
            packAuditImage, useNistType4, useLiveness, optimiseIndex, optimiseIndexLittle;
    private static WSQCompressRatio wsqCompressRatio = WSQCompressRatio.COMPRESS_5to1;

    public static CaptureHand getCaptureHand() { return captureHand; }
    public static boolean isPack_wsq_scaled() { return packWsq; }
    public static boolean isPack_png_scaled() { return packPng; }

    public static void setCaptureHand(CaptureHand hand) { captureHand = hand; }
    public static void setFormat(IBiometricFormats.TemplateFormat templateFormat) { format = templateFormat; }
    public static void setCalculate_NFIQ(boolean value) { calculateNfiq = value; }
    public static void setBackground_remove(boolean value) { backgroundRemove = value; }
    public static void setPack_wsq_scaled(boolean value) { packWsq = value; }
    public static void setPack_png_scaled(boolean value) { packPng = value; }
    public static void setPackDebugInfo(boolean value) { packDebugInfo = value; }
    public static void setPackExtraScale(boolean value) { packExtraScale = value; }
    public static void setPackAuditImage(boolean value) { packAuditImage = value; }
    public static void setPack_raw_scaled(boolean value) { packRaw = value; }
    public static void setUseNistType4(boolean value) { useNistType4 = value; }
    public static void setUseLiveness(boolean value) { useLiveness = value; }
    public static void setWSQCompressRatio(WSQCompressRatio ratio) { wsqCompressRatio = ratio; }
    public static void optimiseForIndexLittle(boolean value) { optimiseIndexLittle = value; }
    public static void optimiseForIndex(boolean value) { optimiseIndex = value; }
}
