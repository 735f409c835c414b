/*
 * Holds one result per sub-request of a combined request, together with an error flag.
 */
package com.garraria.updater;

import java.io.Serializable;

public class DataMultiRequest implements Serializable {
    public Serializable[] results;
    public boolean hasError = false;
}
