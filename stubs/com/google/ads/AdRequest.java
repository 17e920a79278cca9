/*
 * Stand-in for AdRequest of the Google AdMob SDK (com.google.ads): the ad service is not part of
 * this build, so a request only keeps the test devices it is given.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	private final Set<String> testDevices = new HashSet<String>();

	public void addTestDevice(String testDevice) {
		testDevices.add(testDevice);
	}
}
