// Replacement for xUtils 2 (no registry serves it): a request that failed in transport or with an HTTP error status.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
