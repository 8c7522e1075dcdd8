/*
 * Creates one shared instance lazily under a class lock. Each stored result gets a fresh code, and
 * the reader must present that code to get the result back.
 */
package com.zenvonix.faceoff.liveness;

/**
 * Holds one liveness result at a time in process memory; the screen returns only its code. Each
 * setLivenessResponse replaces both the previous result and its code.
 */
public class LivenessResponseIPC {
	private static LivenessResponseIPC instance;
	private int sessionCode;
	private LivenessResponse response;

	public synchronized static LivenessResponseIPC getInstance(){
		if(instance == null){
			instance = new LivenessResponseIPC();
		}
		return instance;
	}

	public int setLivenessResponse(LivenessResponse response){
		this.response = response;
		// Math.random() lies in [0, 1), so the code falls between 1 and 99999 and is never 0.
		sessionCode = (int) (Math.random()*99999 + 1);
		return this.sessionCode;
	}

	public LivenessResponse getLivenessResponse(int callerCode){
		// Returns null unless the code matches the most recent one handed out.
		return (callerCode == this.sessionCode) ? this.response : null;
	}
}
