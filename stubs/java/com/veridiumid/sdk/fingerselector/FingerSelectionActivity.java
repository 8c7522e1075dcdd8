/*
 * Stand-in for the capture SDK's finger selection screen (com.veridiumid.sdk, a device SDK): one
 * button per finger, with the finger position code as its id (1-5 right thumb to little, 6-10
 * left); a pick is kept for the next individual capture and returns RESULT_OK with
 * "IndividualCapture", back returns RESULT_CANCELED.
 */
package com.veridiumid.sdk.fingerselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class FingerSelectionActivity extends Activity {
    private static final String[] NAMES = {"Thumb", "Index", "Middle", "Ring", "Little"};
    private static int selectedFinger = 7;

    /** The finger position code picked last. */
    public static int getSelectedFinger() {
        return selectedFinger;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int code = 1; code <= 10; code++) {
            final Button button = new Button(this);
            button.setId(code);
            button.setText((code <= 5 ? "Right " : "Left ") + NAMES[(code - 1) % 5]);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    selectedFinger = view.getId();
                    setResult(RESULT_OK, new Intent().putExtra("IndividualCapture", true));
                    finish();
                }
            });
            list.addView(button);
        }
        setContentView(list);
    }
}
