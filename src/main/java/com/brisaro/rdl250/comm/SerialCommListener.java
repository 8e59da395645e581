/*
 * Callback through which the serial reader hands on each complete frame.
 */
package com.brisaro.rdl250.comm;

public interface SerialCommListener {

	void receive(char[] cmd);

}
