/*
 * Stand-in for the capture SDK com.veridiumid.sdk (a device SDK that drives the camera and turns
 * finger images into templates; it can't be had). init keeps the modules and the model factory,
 * getSingleton gives the SDK that the last init set up, and export gives the Intent of the
 * component that the model's configuration registers for the tag. The capture screen's base class
 * (VeridiumFourFExportBiometricActivity) returns the template of a plain frame per finger.
 */
package com.veridiumid.sdk;

import android.content.Context;
import android.content.Intent;

import com.veridiumid.sdk.licensing.exception.LicenseException;
import com.veridiumid.sdk.model.domain.MetaBiometricComponent;

public class VeridiumSDK implements IVeridiumSDK {
    private static VeridiumSDK singleton;
    private final Context context;
    private final IVeridiumSDKModelFactory modelFactory;
    private final Object[] modules;

    private VeridiumSDK(Context context, IVeridiumSDKModelFactory modelFactory, Object[] modules) {
        this.context = context.getApplicationContext();
        this.modelFactory = modelFactory;
        this.modules = modules;
    }

    public static void init(Context context, IVeridiumSDKModelFactory modelFactory, IVeridiumSDKModuleInitializer[] modules) {
        if (modules == null || modules.length == 0) throw new IllegalArgumentException("no capture module");
        singleton = new VeridiumSDK(context, modelFactory, modules);
    }

    public static void init(Context context, IVeridiumModuleInitializer[] modules) throws SDKInitializationException {
        if (context == null || modules == null || modules.length == 0) throw new SDKInitializationException("no context or module");
        singleton = new VeridiumSDK(context, null, modules);
    }

    public static IVeridiumSDK getSingleton() {
        if (singleton == null) throw new IllegalStateException("VeridiumSDK.init was not called");
        return singleton;
    }

    @Override
    public Intent export(String[] tags) throws LicenseException {
        if (modelFactory == null) throw new IllegalArgumentException("no model for " + tags[0]);
        IVeridiumSDKModel model = modelFactory.createModel(tags[0]);
        if (model.getLicense() == null || model.getLicense().isEmpty()) throw new LicenseException("no licence");
        for (MetaBiometricComponent component : model.getConfiguration().detectComponents()) {
            if (component.getUid().equals(tags[0])) return component.getIntent();
        }
        throw new IllegalArgumentException("no component for " + tags[0]);
    }
}
