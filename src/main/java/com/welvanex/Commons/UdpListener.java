/*
 * Receives UDP datagrams on a fixed local port on a background thread and posts each one, copied
 * into a UDPPacket, to the client's Handler. startToReceive needs the socket the constructor
 * opened, and close() ends the thread by closing that socket.
 */
package com.welvanex.Commons;

import android.os.Handler;

import com.welvanex.Log.FwLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UdpListener {
	private final String TAG = UdpListener.class.getSimpleName();
	DatagramSocket socket = null;
	/*
	 * required handler from clients (activities)
	 */
	public Handler received = null;
	InetAddress peerAddress;
	int peerPort;
	public Thread worker;
	
	public UdpListener(int localPort){
		try {
			socket = new DatagramSocket(localPort);
		} catch (SocketException e) {
			FwLog.e(TAG, e.toString());
		}
	}
	
	public Boolean startToReceive(){
		// False when the constructor could not bind the port, e.g. because it is already in use.
		if (socket == null)
			return false;
		
		worker = new receiver();
		worker.start();
		
		return true;
	}
	public class receiver extends Thread{
		// the socket this receiver was started on; close() may clear the field meanwhile
		DatagramSocket socket = UdpListener.this.socket;
		public void run() {
			// One 2048-byte buffer is reused for every receive, so each datagram is copied out at
			// exactly its length before it is handed to another thread.
			byte[] receiveData = new byte[2048];
			DatagramPacket dp = new DatagramPacket(receiveData, receiveData.length);
			while(true){
				FwLog.d(TAG, "wait msg: ");
				try {
					socket.receive(dp);
					int len = dp.getLength();
					if (len > 0){
						byte[] data = Arrays.copyOf(receiveData, len);
						UDPPacket p = new UDPPacket(dp.getAddress().getHostAddress(), data);
						p.senderPort = dp.getPort();
						FwLog.e(TAG, "Receive from "+p.sender+":"+p.senderPort+ " len=" + len);
						if (received != null){
							// Message what=0, arg1=1, arg2=length, obj=the packet; the Handler
							// processes it on its own looper thread.
							received.obtainMessage(0, 1, len, p).sendToTarget();
						}else{
							FwLog.e(TAG, "*** delegate null ****");
						}
					}
				} catch (IOException e) {
					// receive() throws once close() closes the socket, which ends the loop.
					break;
				} 
			}
			/*
			 * clean socket 
			 */
			synchronized (UdpListener.this) {
				socket.close();
				// close() may already have nulled the field; it is cleared here only if it still
				// holds this receiver's socket.
				if (UdpListener.this.socket == socket)
					UdpListener.this.socket = null;
			}
		}
	};
	
	public synchronized void close(){
		if (worker != null)
			worker.interrupt();
		if (socket == null)
			return;
		socket.close();
		socket = null;
		
	}
}
