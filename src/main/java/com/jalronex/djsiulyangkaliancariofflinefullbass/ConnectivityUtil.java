package com.jalronex.djsiulyangkaliancariofflinefullbass;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Tells, without a Context, whether the device has a network up.
 */
public class ConnectivityUtil {

	/** True when some interface other than loopback is up and has an address. */
	public static boolean isConnected() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// The interface list may be null when the device has no interfaces, which counts as
			// offline.
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				// An interface that is up but holds no address cannot carry traffic, so it does
				// not count.
				if (networkInterface.isUp() && !networkInterface.isLoopback() && networkInterface.getInetAddresses().hasMoreElements()) {
					return true;
				}
			}
		} catch (SocketException e) {
			// A failure to list interfaces is reported as not connected.
			e.printStackTrace();
		}
		return false;
	}
}
