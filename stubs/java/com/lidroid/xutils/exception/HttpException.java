/*
 * Stands in for xUtils 2's com.lidroid.xutils.exception.HttpException (no registry serves xUtils).
 * Only what the app calls: the exception code is the HTTP status, or 0 for an I/O error.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
