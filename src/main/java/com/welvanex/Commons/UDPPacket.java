/*
 * Holds one datagram's bytes with its remote side, given either as a host-address string plus port
 * or as an InetAddress, depending on the constructor.
 */
package com.welvanex.Commons;

import java.net.InetAddress;

public class UDPPacket{
    	public byte []data;
    	public String sender;
    	public int senderPort;
        public InetAddress peer=null;
    	public UDPPacket(String remote, byte []data) {
			sender = remote;
			this.data = data;
    	}
        public UDPPacket(InetAddress remote, byte []data) {
            peer = remote;
            this.data = data;
        }

    public InetAddress getRemotePort() {
        return peer;
    }
    }
