/*
 * A plain holder for a URL and the start and end positions it covers.
 */
package com.session.core.utils;

public class LinkSpec {
    public String url;
    public int start;
    public int end;

}
