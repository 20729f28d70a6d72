/*
 * Receives the nonce that PasswordSubmitTask passes on after a successful password check.
 */
package com.selrara.fanli;

public interface PasswordResultCallback{
	void onResult(String nonce);
}
