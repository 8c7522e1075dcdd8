/*
 * Keeps one FingerprintResponse in a process-wide instance and releases it only for the matching
 * request code. Each store replaces the earlier response and issues a new random code.
 */
package com.zenvonix.faceoff.fingerprint;

public class ResultIPC {
    private static ResultIPC instance;
    private int requestCode;
    private FingerprintResponse fingerprintResponse;

    public synchronized static ResultIPC getInstance() {
        if (instance == null) {
            instance = new ResultIPC();
        }

        return instance;
    }

    public int setFingerprintResponse(FingerprintResponse fingerprintResponse) {
        this.fingerprintResponse = fingerprintResponse;
        requestCode = generateRequestCode();
        return requestCode;
    }

    private int generateRequestCode() {
        // Yields 1 to 99999; e.g. random 0.5 gives (int)(49999.5 + 1) = 50000.
        return (int) ((Math.random() * (99999)) + 1);
    }

    public FingerprintResponse getFingerprintResponse(int requestCode) {
        // Before any store, the code is 0 and the response is null.
        if(requestCode == this.requestCode) return fingerprintResponse;
        else return null;
    }
}
