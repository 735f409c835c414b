/*
 * Empty marker interface that declares no members for implementations to provide.
 */
package com.session.core.interfaces

interface ICalendarHelper
