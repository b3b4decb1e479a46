/*
 * Fetches an API session id once, logs startup, then calls run() directly, so TimerThread's
 * scheduling runs on the main thread.
 */
package com.dorvivo.main;

import com.dorvivo.util.ApiSessionIdQuartz;

public class PoliceInterface {

	
	public static void main(String[] args) {
		ApiSessionIdQuartz.getSessionid();
		Log.logFile("PoliceInterface star!!");
		TimerThread timerThread = new TimerThread();
		timerThread.run();
	}

}
