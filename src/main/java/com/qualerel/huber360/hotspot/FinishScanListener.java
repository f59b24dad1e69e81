/*
 * Callback that hands over the list of client results when a scan finishes.
 */
package com.qualerel.huber360.hotspot;

import java.util.ArrayList;

public interface FinishScanListener {
	public void onFinishScan(final ArrayList<ClientScanResult> clients);
}
