/*
 * Six distinct int codes, 0 through 5, for TCP receive, send, close and open plus ADD_RECV and
 * DEL_RECV.
 */
package com.welvanex.Log;

public class Constants {
	public static final int MSG_TCP_RECV = 0;
	public static final int MSG_TCP_SEND = 1;	
	public static final int MSG_TCP_CLOSE = 2;
	public static final int MSG_TCP_OPEN = 3;
	public static final int MSG_ADD_RECV = 4;
	public static final int MSG_DEL_RECV = 5;

}
