/*
 * Empty interface, so implementing it requires no members.
 */
package com.session.core.interfaces

interface IMySessiaHelper {
}
