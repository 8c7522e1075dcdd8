/*
 * Stand-in for the capture SDK's four-finger export screen (com.veridiumid.sdk, a device SDK that
 * drives the camera; it can't be had). When shown it takes one plain grey frame as each finger's
 * image and returns the "4E" template as JSON: the fingers that ExportConfig.mode and the capture
 * hand ask for (position codes 1-5 right thumb to little, 6-10 left; the picked finger for
 * INDIVIDUAL_FINGER), each with, only when PNG packing is on, the frame as PNG and, only when WSQ
 * packing is on, the frame's 8-bit grey pixels in the WSQ field (the stand-in has no WSQ codec).
 * Back cancels.
 */
package com.veridiumid.sdk.fourfexport.veridiumui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import com.veridiumid.sdk.fingerselector.FingerSelectionActivity;
import com.veridiumid.sdk.fourfexport.defaultui.activity.UICustomization;
import com.veridiumid.sdk.fourfintegrationexport.ExportConfig;
import com.veridiumid.sdk.model.biometrics.results.BiometricResultsParser;
import com.veridiumid.sdk.model.data.persistence.IKVStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class VeridiumFourFExportBiometricActivity extends Activity {
    private static final int WIDTH = 64, HEIGHT = 80, GREY = 0x80;
    private int timeoutMillis;

    protected abstract IKVStore openStorage();

    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText("Hold your fingers in front of the camera");
        message.setBackgroundColor(UICustomization.getInt("containerBackgroundColor", Color.WHITE));
        message.setTextColor(UICustomization.getInt("messageTextColor", Color.BLACK));
        setContentView(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) return;
        try {
            byte[] template = template().getBytes(StandardCharsets.UTF_8);
            openStorage().put("4E", template);
            Bundle results = new Bundle();
            results.putByteArray("4E", template);
            setResult(RESULT_OK, new Intent().putExtra(BiometricResultsParser.EXTRA_RESULTS, results));
        } catch (JSONException e) {
            setResult(BiometricResultsParser.RESULT_ERROR, new Intent().putExtra(BiometricResultsParser.EXTRA_ERROR, e.getMessage()));
        }
        finish();
    }

    private static int[] fingers() {
        ExportConfig.CaptureHand hand = ExportConfig.getCaptureHand();
        int first = hand == ExportConfig.CaptureHand.RIGHT || hand == ExportConfig.CaptureHand.RIGHT_ENFORCED ? 1 : 6;
        int other = 7 - first;
        switch (ExportConfig.mode) {
            case INDIVIDUAL_FINGER: return new int[]{FingerSelectionActivity.getSelectedFinger()};
            case THUMB: return new int[]{first};
            case TWO_THUMB: return new int[]{first, other};
            case FOUR_F: return new int[]{first + 1, first + 2, first + 3, first + 4};
            default: return new int[]{first + 1, first + 2, first + 3, first + 4, other + 1, other + 2, other + 3, other + 4};
        }
    }

    private static String template() throws JSONException {
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(GREY, GREY, GREY));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] grey = new byte[WIDTH * HEIGHT];
        java.util.Arrays.fill(grey, (byte) GREY);
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());

        JSONArray list = new JSONArray();
        for (int code : fingers()) {
            JSONObject image = new JSONObject()
                    .put("Width", WIDTH).put("Height", HEIGHT)
                    .put("ImageBitsPerPixelQuantity", 8).put("Resolution", 500);
            if (ExportConfig.isPack_png_scaled()) {
                image.put("BinaryBase64ObjectPNG", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            }
            if (ExportConfig.isPack_wsq_scaled()) {
                image.put("BinaryBase64ObjectWSQ", Base64.encodeToString(grey, Base64.NO_WRAP));
            }
            list.put(new JSONObject().put("CaptureDate", new JSONObject().put("DateTime", date))
                    .put("FingerImpressionImage", image).put("FingerPositionCode", code));
        }
        return new JSONObject().put("Fingerprints", list).put("Status", 0).toString();
    }
}
