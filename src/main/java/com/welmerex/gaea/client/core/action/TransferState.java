package com.welmerex.gaea.client.core.action;

/**
 * The step of a transfer that the progress view shows.
 */
public enum TransferState {
	ConnectServer, FormSubimt, RevcData, BGappDataRevc, SetupApp
}
