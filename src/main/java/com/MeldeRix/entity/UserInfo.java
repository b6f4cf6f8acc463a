/*
 * Immutable holder of the login details; AddThread reads them to build and log in a fresh
 * PlayerClient when the shared one is gone or logged out.
 */
package com.MeldeRix.entity;

/**
 * The account the shared client is logged in with.
 */
public class UserInfo {
	private String address;
	private String userName;
	private String password;
	private String imsi;
	private int port;
	private boolean isLocalMode;

	public UserInfo(String address, String userName, String password,
			String imsi, int port, boolean isLocalMode) {
		this.address = address;
		this.userName = userName;
		this.password = password;
		this.imsi = imsi;
		this.port = port;
		this.isLocalMode = isLocalMode;
	}

	public String getAddress() {
		return address;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getImsi() {
		return imsi;
	}

	/**
	 * Passed together with address to PlayerClient.InitParam when AddThread logs in again.
	 */
	public int getPort() {
		return port;
	}

	public boolean isLocalMode() {
		return isLocalMode;
	}
}
