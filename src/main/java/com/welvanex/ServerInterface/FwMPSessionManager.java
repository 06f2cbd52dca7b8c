package com.welvanex.ServerInterface;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * The session id and auth token that every request header carries. The session id is made once
 * for the process; each call to generateAuthToken gives a fresh token.
 */
public class FwMPSessionManager {
	private static final SecureRandom random = new SecureRandom();
	private static String sessionID = null;

	public static synchronized String getSessionID() {
		if (sessionID == null) {
			sessionID = UUID.randomUUID().toString();
		}
		return sessionID;
	}

	public static String generateAuthToken() {
		byte[] token = new byte[16];
		random.nextBytes(token);
		StringBuilder sb = new StringBuilder();
		for (byte b : token) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
