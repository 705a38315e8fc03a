package com.oblatec.gw2.wvw.data.broadcast;

/**
 * Each callback matches one broadcast action and fires only while the receiver is started and this
 * listener is still strongly referenced elsewhere.
 */
public interface ApiEventListener {

	/**
	 * This method will be automatically called by owner of the listener when a query is canceled.
	 */
	void onSyncCanceled();

	/**
	 * This method will be automatically called by owner of the listener when a query is finished.
	 */
	void onSyncFinished();

	/**
	 * This method will be automatically called by owner of the listener when a query encounters an
	 * error
	 */
	void onSyncError();

	/**
	 *  This method will be automatically called by owner of the listener when no internet
	 *  connection is available for a pending sync operation
	 */
	void onNoConnection();

	/**
	 * A default non-action implementation of the interface that can be used if any events are not
	 * required by the client
	 */
	ApiEventListener DEFAULT_IMPL = new ApiEventListener() {

		@Override
		public void onSyncCanceled() {
		}

		@Override
		public void onSyncFinished() {
		}

		@Override
		public void onSyncError() {
		}

		@Override
		public void onNoConnection() {
		}
	};
}
