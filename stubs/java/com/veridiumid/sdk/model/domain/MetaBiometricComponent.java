/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.model.domain;

import android.content.Intent;
import android.os.Bundle;

/** One capture component: its tag, the Intent that starts it, and its validator's class name. */
public class MetaBiometricComponent {
    private final String uid;
    private final Intent intent;

    public MetaBiometricComponent(String uid, Intent intent, boolean enrollOnly, Bundle options, String validatorClassName) {
        this.uid = uid;
        this.intent = intent;
    }

    public String getUid() {
        return uid;
    }

    public Intent getIntent() {
        return intent;
    }
}
