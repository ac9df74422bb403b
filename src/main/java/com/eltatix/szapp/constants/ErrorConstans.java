/*
 * Integer error codes; as interface fields they are implicitly public, static and final.
 */
package com.eltatix.szapp.constants;

public interface ErrorConstans {

	public static final int NOT_FOUND_ERROR = -1;
	
	public static final int SESSION_TIMEOUT = 0x1FF;
	
	public static final int SOCKET_TIMEOUT = 0x15F90;
	
	public static final int NO_CONNECTION = 0x15F91;
}
