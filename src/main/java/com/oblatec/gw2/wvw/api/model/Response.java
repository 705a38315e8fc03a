/*
 * Base for API results: a nonzero error code means failure, and getErrorMessage returns text only
 * then.
 */
package com.oblatec.gw2.wvw.api.model;

public abstract class Response {

    protected int error;
    protected String text;

    public boolean isError() {
        return error != 0;
    }

    public String getErrorMessage() {
        return isError() ? text : null;
    }

    public int getErrorCode() {
        return error;
    }
}
