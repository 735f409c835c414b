/*
 * Concrete IListColbaser with no additions, used as SimpleRequestDynamic's default list helper.
 */
package com.session.core.api

open class SimpleListColbaser : IListColbaser() {

}
