/*
 * Contract for a unit of work with a busy flag; StepHandler calls doWork and then tryWorkWith
 * while isBusy is true.
 */
package com.selrara.fiinote.util;

public interface Operation {
	void doWork();

	boolean isBusy();

	void setBusy(boolean busy);

	boolean tryWork(boolean busy);

	boolean tryWorkWith(boolean busy, boolean focused);
}
