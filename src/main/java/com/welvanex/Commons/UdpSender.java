/*
 * Sends datagrams to one peer address and port from an unbound local port, and can receive on that
 * same socket so the peer's replies reach the client's Handler. The receiver thread first posts
 * UDP_APP_DATA_READY, then one UDP_APP_DATA_RECEIVED message per datagram; close() ends it by
 * closing the shared socket.
 */
package com.welvanex.Commons;

import android.os.Handler;

import com.welvanex.Log.FwLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class UdpSender{
	private final String TAG = UdpSender.class.getSimpleName();
public static final int UDP_APP_DATA_RECEIVED = 0;
public static final int UDP_APP_DATA_READY = 1;

	DatagramSocket socket = null;
	/*
	 * required handler from clients (activities)
	 */
	public Handler received = null;
	InetAddress peerAddress;
	int peerPort;
	public Thread worker = null;
	
	public UdpSender(String peerIP, int destPort){
		try {
			// Bound to any free local port, which is where the peer's replies arrive.
			socket = new DatagramSocket();
			try {
				peerAddress = InetAddress.getByName(peerIP);
			} catch (UnknownHostException e) {
				FwLog.e(TAG, "UdpSender:" + e.toString());
			}

		} catch (SocketException e) {
			FwLog.e(TAG, "UdpSender:" + e.toString());
		}catch (Exception e) {
			FwLog.e(TAG, "UdpSender:" + e.toString());
		}
		peerPort = destPort;
	}
	
	public int send(byte [] packet) {
		// peerAddress is null if the name could not be resolved, and also if socket creation
		// failed, since resolution only runs after the socket exists; either way every send
		// returns -1.
		if (peerAddress == null)
			return -1;
		DatagramPacket pk = new DatagramPacket(packet, packet.length, peerAddress,
				peerPort);
		try {
			socket.send(pk);
		} catch (IOException e) {
			FwLog.e(TAG, "UdpSender:" + e.toString());
			return -1;
		}
		return packet.length;
	}
	
	public Boolean startToReceive(){
		if (socket == null)
			return false;
		
		worker = new receiver();
		worker.start();
		
		return true;
	}
	public class receiver extends Thread{
		// the socket this receiver was started on; close() may clear the field meanwhile
		DatagramSocket socket = UdpSender.this.socket;
		public void run() {
			// As in UdpListener, one 2048-byte buffer is reused and each datagram is copied out at
			// its exact length.
			byte[] receiveData = new byte[2048];
			DatagramPacket dp = new DatagramPacket(receiveData, receiveData.length);
			
			// Posted once the thread is running, before the first receive, with arg1=1 and no
			// packet.
			if (received != null)
				received.obtainMessage(UDP_APP_DATA_READY, 1, 0, null).sendToTarget();
			
			while(true){
				FwLog.d(TAG, "wait msg: ");
				try {
					socket.receive(dp);
					int len = dp.getLength();
					if (len > 0){
						byte[] data = Arrays.copyOf(receiveData, len);
						UDPPacket p = new UDPPacket(dp.getAddress().getHostAddress(), data);
						p.senderPort = dp.getPort();
						// The sender's InetAddress is also set, so a reply can be addressed to it
						// directly.
						p.peer = dp.getAddress();
						FwLog.e(TAG, "Receive from "+p.sender+":"+p.senderPort+ " len=" + len);
						if (received != null){
							received.obtainMessage(UDP_APP_DATA_RECEIVED, 1, len, p).sendToTarget();
						}else{
							FwLog.e(TAG, "*** delegate null ****");
						}
					}
				} catch (IOException e) {
					// receive() throws once close() closes the socket, ending the loop.
					break;
				} 
			}
			/*
			 * clean socket 
			 */
			synchronized (UdpSender.this) {
				socket.close();
				// The field is cleared only if it still holds this receiver's socket, since
				// close() may already have nulled it.
				if (UdpSender.this.socket == socket)
					UdpSender.this.socket = null;
			}
		}
	};
	
	public synchronized void close(){
		if (worker != null)
			worker.interrupt();
		worker = null;
		if (socket == null)
			return;
		socket.close();
		socket = null;
		
	}
}
