/*
 * Mutable status code and optional message returned by FavAddTask.
 */
package com.selrara.fanli;

public final class Result {
	public int code;
	public String message;

	public Result(int code) {
		this.code = code;
	}

}
