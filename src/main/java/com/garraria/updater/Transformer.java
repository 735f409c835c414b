/*
 * Interface for an operation on a D value that returns nothing.
 */
package com.garraria.updater;

/**
 * преобразователь данных
 */
public interface Transformer<D> {
    void transform(D d);

}
