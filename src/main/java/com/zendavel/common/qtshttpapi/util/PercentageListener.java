package com.zendavel.common.qtshttpapi.util;

/** Told the progress (0-100) of a file transfer. */
public interface PercentageListener {
	void notifyProgress(int percent);
}
