/*
 * Hands the combined response to the caller outside the result intent. A single process-wide
 * instance keeps the latest response together with a random code from 1 to 99999, and returns that
 * response only to a caller that presents the same code.
 */
package com.zenvonix.faceoff.fingerprint;

public class LivenessAndScannerResultIPC {
	private static LivenessAndScannerResultIPC instance;
	private int sessionCode;
	private LivenessAndScannerResponse response;

	public synchronized static LivenessAndScannerResultIPC getInstance(){
		if(instance == null){
			instance = new LivenessAndScannerResultIPC();
		}
		return instance;
	}

	public int setFingerprintResponse(LivenessAndScannerResponse response){
		this.response = response;
		sessionCode = generateSessionCode();
		return this.sessionCode;
	}

	private int generateSessionCode(){
		// Math.random() lies in [0, 1), so the product lies in [0, 99999), and adding 1 before
		// truncation gives 1 to 99999.
		return (int) (Math.random()*99999 + 1);
	}

	public LivenessAndScannerResponse getLivenessAndScannerResponse(int callerCode){
		// Any other code gets null.
		return (callerCode == this.sessionCode) ? this.response : null;
	}
}
