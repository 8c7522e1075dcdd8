/* Stand-in for the capture SDK (a device SDK, com.veridiumid.sdk): see VeridiumSDK. */
package com.veridiumid.sdk.fourfexport;

/** Named by class in a component's registration. */
public class FourFExportValidator {
}
