package com.norriria.common.model;

/**
 * Result of a request: whether it succeeded and the response body.
 */
public class RetModel {
    private boolean success;
    private final String message;

    public RetModel(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }
}
