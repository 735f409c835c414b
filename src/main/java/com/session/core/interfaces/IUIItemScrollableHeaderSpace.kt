/*
 * Declares an interface with no members, usable only as a type marker.
 */
package com.session.core.interfaces

interface IUIItemScrollableHeaderSpace
