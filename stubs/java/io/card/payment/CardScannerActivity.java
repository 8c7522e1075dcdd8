/*
 * Stand-in for the card scanner screen (a camera device, not to be had here). It reads the
 * CardConfig under faceoff_card_config, shows the instruction for the side to scan and, on Scan,
 * takes a plain camera frame as JPEG for that side; after the last side the config asks for it
 * returns RESULT_OK with the images under cardFrontSideImage / cardBackSideImage. Back cancels.
 */
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

public class CardScannerActivity extends Activity {
  private CardConfig config;
  private TextView instruction;
  private byte[] front;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    config = getIntent().getParcelableExtra("faceoff_card_config");
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    instruction = new TextView(this);
    instruction.setText(config.getFrontSideInstruction());
    Button scan = new Button(this);
    scan.setText("Scan");
    scan.setOnClickListener(v -> scan());
    layout.addView(instruction);
    layout.addView(scan);
    setContentView(layout);
  }

  /** Takes the frame of the side now shown; returns once every side asked for is taken. */
  public void scan() {
    byte[] image = plainFrame();
    Intent data = new Intent();
    if (front == null && config.getCardScanSide() == CardConfig.CardScanSide.FRONT_AND_BACK) {
      front = image;
      instruction.setText(config.getBackSideInstruction());
      return;
    }
    data.putExtra("cardFrontSideImage", front == null ? image : front);
    if (front != null) data.putExtra("cardBackSideImage", image);
    setResult(RESULT_OK, data);
    finish();
  }

  private static byte[] plainFrame() {
    Bitmap frame = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
    frame.eraseColor(Color.GRAY);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
    return out.toByteArray();
  }
}
