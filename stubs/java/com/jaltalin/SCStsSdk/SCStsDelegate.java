/* Stand-in for the statistics service's answer interface; see SCStatistics. */
package com.jaltalin.SCStsSdk;

public interface SCStsDelegate {
	void SCStsInitResult(int error);

	void SCStsSendResult(int error);
}
