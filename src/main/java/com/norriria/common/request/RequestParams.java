/*
 * Holds a request's content, filled by setBody or put and read back by the getters.
 */
package com.norriria.common.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request content: a JSON body when set, else form fields.
 */
public class RequestParams {
    private String body;
    /**
     * Insertion order is kept; putting an existing key replaces its value but keeps its first
     * place.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public void setBody(String json) {
        this.body = json;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public String getBody() {
        return body;
    }

    public Map<String, Object> getFields() {
        return fields;
    }
}
