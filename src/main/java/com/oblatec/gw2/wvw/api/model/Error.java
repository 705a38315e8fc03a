/*
 * Response for a failure: a nonzero code, such as the negative constants, plus message text.
 */
package com.oblatec.gw2.wvw.api.model;

public class Error extends Response {

    public static final int ERROR_HTTP = -1;
    public static final int ERROR_CONNECTION = -2;

    public Error(int code, String error) {
        this.error = code;
        this.text = error;
    }
}
