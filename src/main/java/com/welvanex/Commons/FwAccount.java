package com.welvanex.Commons;

/**
 * The signed-in account that FwApp holds; its user id names the user on the MP channel.
 */
public class FwAccount {
	private String userId;

	public FwAccount(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
