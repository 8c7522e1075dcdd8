/*
 * Supplies activity_faceoff_liveness as the layout resource that BaseLivenessActivity asks for;
 * all liveness behaviour comes from the base class.
 */
package com.zenvonix.faceoff.liveness;

/**
 * The liveness screen the host starts; BaseLivenessActivity does the work, this supplies its layout.
 */
public class FaceoffLivenessActivity extends BaseLivenessActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_faceoff_liveness;
    }
}
