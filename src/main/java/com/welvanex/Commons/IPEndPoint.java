package com.welvanex.Commons;

import java.net.InetAddress;

/**
 * Class that represents a network endpoint: an IP address and a port.
 */
public class IPEndPoint {
	/**
	 * Stores both values as given; the port range is not checked.
	 */
	public IPEndPoint(InetAddress address, int port) {
		Address = address;
		Port = port;
	}

	/**
	 * IP address of endpoint
	 */
	public InetAddress Address;
	/**
	 * Port number of endpoint
	 */
	public int Port;

}
