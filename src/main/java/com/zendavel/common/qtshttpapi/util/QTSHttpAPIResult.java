package com.zendavel.common.qtshttpapi.util;

/** The parsed data of one NAS reply; its type depends on the call. */
public class QTSHttpAPIResult {
	/**
	 * null until a reply has been parsed. Callers cast it to the type their call yields.
	 */
	protected Object resultData = null;

	public Object getResultData() {
		return resultData;
	}

	public void setResultData(Object resultData) {
		this.resultData = resultData;
	}
}
