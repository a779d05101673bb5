/*
 * Finds a non-loopback IPv4 address of the device.
 */
package com.evdazo.voc.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 手机信息工具类
 */
public class MobileUtil {

	/**
	 * 本机 IPv4 地址（非回环），没有时为 null
	 */
	public static String getHostIp() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			// Returns the first match in enumeration order, so with several interfaces up, which
			// one wins depends on that order.
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and the method falls through to null.
			LogManager.logEx(e);
		}
		return null;
	}
}
