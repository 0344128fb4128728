/*
 * Callbacks a screen offers its workers: show a success text, close the wait dialog, end the
 * screen.
 */
package com.solvirel.ginikoturkeydroidtabapp;

public interface IAsyncCommandHandler {

	void successMessage(String message);

	void dismissDialog();

	void activityCleanup();
}
