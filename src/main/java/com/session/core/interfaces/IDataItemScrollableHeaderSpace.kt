/*
 * Exposes one read-only Int named space for implementers to supply.
 */
package com.session.core.interfaces

interface IDataItemScrollableHeaderSpace {
    val space: Int
}
