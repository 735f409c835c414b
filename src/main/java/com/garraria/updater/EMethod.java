/*
 * Lists HTTP verbs; toString returns the upper-case verb string each constant was built with.
 */
package com.garraria.updater;

public enum  EMethod {
    Get("GET"),
    Put("PUT"),
    Post("POST"),
    Delete("DELETE"),
    Patch("PATCH");

    private String method;

    EMethod(String string) {
        this.method = string;
    }

    @Override
    public String toString() {
        return method;
    }
}
