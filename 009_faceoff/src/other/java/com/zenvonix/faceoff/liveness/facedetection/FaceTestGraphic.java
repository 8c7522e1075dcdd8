/*
 * Draws a detected face's full contour on an overlay as index numbers, coloured by one of four
 * rules chosen at construction. Each constructor with a challenge result, face dimension or
 * realness flag chains to the two-argument one. That constructor stores the face, builds the four
 * paints and sets SIMPLE. The calling constructor then stores its value and switches the mode. On
 * each call, draw reads only the field that matches the mode, and the other two keep their Java
 * defaults.
 */
package com.zenvonix.faceoff.liveness.facedetection;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.zenvonix.faceoff.liveness.challenges.ChallengeResult;
import com.zenvonix.faceoff.liveness.challenges.FaceDimension;
import com.zenvonix.faceoff.liveness.common.GraphicOverlay;

import java.util.List;

/** Graphic instance for rendering face contours graphic overlay view. */
public class FaceTestGraphic extends GraphicOverlay.Graphic {

  /**
   * One size is shared by all four paints, so every index label is drawn at the same size
   * regardless of its colour.
   */
  private static final float TEXT_SIZE = 20.0f;
  private static final float RADIUS = 4.0f;

  private final Paint redPaint;
  private final Paint greenPaint;
    private final Paint yellowPaint, bluePaint;

    private DrawFor drawFor;
  /**
   * Only one of these three is assigned, by the matching constructor, so in other modes they stay
   * null, null and false.
   */
  private ChallengeResult challengeResult;
  private FaceDimension faceDimension;
  private boolean isFaceReal;


  /**
   * Assigned once in the two-argument constructor and read on every draw call to fetch the contour
   * points.
   */
  private volatile FirebaseVisionFace firebaseVisionFace;

    /**
     * Selects the colour rule used by draw. Each constructor fixes it, and SIMPLE is the default.
     */
    private enum DrawFor {
        CHALLENGES,
        FACE_DIMENSIONS,
        MASKING_TEST,
        SIMPLE
    }

  /**
   * The chained constructor sets SIMPLE first, and the assignment below then overrides it.
   */
  public FaceTestGraphic(GraphicOverlay overlay, FirebaseVisionFace firebaseVisionFace, ChallengeResult challengeResult) {
    this(overlay, firebaseVisionFace);
      this.challengeResult = challengeResult;
      drawFor = DrawFor.CHALLENGES;

  }

  /**
   * The chained call first sets SIMPLE and the assignment below replaces it, so the colour follows
   * the given dimension.
   */
  public FaceTestGraphic(GraphicOverlay overlay, FirebaseVisionFace firebaseVisionFace, FaceDimension faceDimension) {
      this(overlay, firebaseVisionFace);
      this.faceDimension = faceDimension;
      drawFor = DrawFor.FACE_DIMENSIONS;

  }

  /**
   * A true flag labels every point green and a false flag labels every point red.
   */
  public FaceTestGraphic(GraphicOverlay overlay, FirebaseVisionFace firebaseVisionFace, boolean isFaceReal) {
      this(overlay, firebaseVisionFace);
      this.isFaceReal = isFaceReal;
      drawFor = DrawFor.MASKING_TEST;
  }

  public FaceTestGraphic(GraphicOverlay overlay, FirebaseVisionFace firebaseVisionFace) {
    super(overlay);

    this.firebaseVisionFace = firebaseVisionFace;

    // Each paint sets only its colour and text size, and keeps the Paint defaults for everything
    // else.
    redPaint = new Paint();
    redPaint.setColor(Color.RED);
    redPaint.setTextSize(TEXT_SIZE);

    greenPaint = new Paint();
    greenPaint.setColor(Color.GREEN);
    greenPaint.setTextSize(TEXT_SIZE);

    yellowPaint = new Paint();
    yellowPaint.setColor(Color.YELLOW);
    yellowPaint.setTextSize(TEXT_SIZE);

    bluePaint = new Paint();
    bluePaint.setColor(Color.BLUE);
    bluePaint.setTextSize(TEXT_SIZE);

      // Set last so that a direct two-argument construction draws every point green, while the
      // other constructors override it after this returns.
      drawFor = DrawFor.SIMPLE;
  }

  @Override
  public void draw(Canvas canvas) {
    // Each contour point is drawn as its index text at the point's translated position. An empty
    // contour draws nothing.
    List<FirebaseVisionPoint> contour =
        firebaseVisionFace.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints();

        // For example, a FACE_DIMENSIONS graphic built with TOO_SMALL and a three-point contour
        // draws "0", "1" and "2" in blue at the three translated positions.
        switch (drawFor) {
            case CHALLENGES:
      // The loop index is the label text, so labels follow the order of the contour list and start
      // at 0.
      for (int i = 0; i < contour.size(); i++) {
                    float x = translateX(contour.get(i).getX());
                    float y = translateY(contour.get(i).getY());
          // A PENDING or null result falls through to yellow.
          if (challengeResult == ChallengeResult.SUCCESS) {
                        canvas.drawText(String.valueOf(i), x, y, greenPaint);
          } else if (challengeResult == ChallengeResult.FAILED) {
                        canvas.drawText(String.valueOf(i), x, y, redPaint);
          } else {
                        canvas.drawText(String.valueOf(i), x, y, yellowPaint);
          }
      }
                break;
            case FACE_DIMENSIONS:
                for (int i = 0; i < contour.size(); i++) {
                    float x = translateX(contour.get(i).getX());
                    float y = translateY(contour.get(i).getY());
                    // A FaceDimension value outside the three named ones is drawn red.
                    if (faceDimension == FaceDimension.TOO_SMALL) {
                        canvas.drawText(String.valueOf(i), x, y, bluePaint);
                    } else if (faceDimension == FaceDimension.TOO_LARGE) {
                        canvas.drawText(String.valueOf(i), x, y, yellowPaint);
                    } else if (faceDimension == FaceDimension.IN_RECT) {
                        canvas.drawText(String.valueOf(i), x, y, greenPaint);
                    } else {
                        canvas.drawText(String.valueOf(i), x, y, redPaint);
                    }
                }
                break;
            case MASKING_TEST:
                for (int i = 0; i < contour.size(); i++) {
                    float x = translateX(contour.get(i).getX());
                    float y = translateY(contour.get(i).getY());
                    // The flag is fixed for the graphic's lifetime, so this per-point test gives
                    // the same colour for every point in one draw.
                    if (isFaceReal) {
                        canvas.drawText(String.valueOf(i), x, y, greenPaint);
      } else {
                        canvas.drawText(String.valueOf(i), x, y, redPaint);
                    }
                }
                break;
            // This branch covers SIMPLE and always draws green.
            default:
                for (int i = 0; i < contour.size(); i++) {
                    float x = translateX(contour.get(i).getX());
                    float y = translateY(contour.get(i).getY());
                    canvas.drawText(String.valueOf(i), x, y, greenPaint);
                }
                break;
        }
  }
}
