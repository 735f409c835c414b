/*
 * Declares an interface with no members, usable only as a type.
 */
package com.session.core.interfaces

interface ITrustHelper
