package com.welvanex.ServerInterface;

public class Constants {
	/**
	 * Message code of every result HttpConnectionService posts to its handler.
	 */
	public static final int kFwMPHTTPSendResult = 0x1001;

	/**
	 * Result of a request. The stages of a failed request post their own negative codes, and a
	 * request that could not be prepared posts 0, so only kHttpReceiveOK means success.
	 */
	public static final int kHttpReceiveOK = 1;
	public static final int kHttpReceiveNOK = 0;
}
