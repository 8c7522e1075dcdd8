/*
 * Keeps one liveness-and-scanner response in a lazily created singleton and returns it only to a
 * caller holding the random id issued when it was stored; storing again replaces both.
 */
package com.zenvonix.faceoff.fingerprint;

public class ResultIPC
{

    private LivenessAndScannerResponse response;
    private int requestId;
    private static ResultIPC instance;

    public static synchronized ResultIPC getInstance()
    {
        if (instance == null)
            instance = new ResultIPC();
        return instance;
    }

    public int setFingerprintResponse(LivenessAndScannerResponse response)
    {
        this.response = response;
        requestId = generateRequestId();
        return requestId;
    }

    private int generateRequestId()
    {
        // Math.random() lies in [0,1), so ids run from 1 to 99999; e.g. 0.5 gives 50000.5, cast
        // down to 50000.
        return (int) ((Math.random() * 99999.0) + 1.0);
    }

    public LivenessAndScannerResponse getLivenessAndScannerResponse(int requestId)
    {
        // Any id other than the latest one issued gets null.
        if (requestId == this.requestId)
        {
            return response;
        }
        else
        {
            return null;
        }
    }

}
