package com.norriria.common.event;

/**
 * An event that carries only a code.
 */
public class EventCode {
    public final int code;

    public EventCode(int code) {
        this.code = code;
    }
}
