package com.bririrex.game.model;

/**
 * Outcome of a proxy job: code 1000 is success, any other code a failure.
 */
public class SGResult {
    private static final int CODE_OK = 1000;
    public static final SGResult succ = new SGResult(CODE_OK, "");
    public static final SGResult unknown = new SGResult(-1, "unknown");
    private final int code;
    private final String msg;

    private SGResult(final int code, final String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static SGResult withCodeMsg(final int code, final String msg) {
        return new SGResult(code, msg);
    }

    /**
     * Same as withCodeMsg(code, msg): nothing reads the extra data back, so it is not kept.
     */
    public static SGResult withCodeMsg(final int code, final String msg, final String data) {
        return new SGResult(code, msg);
    }

    public boolean isOK() {
        return this.code == CODE_OK;
    }

    public String getMsg() {
        return this.msg;
    }
}
