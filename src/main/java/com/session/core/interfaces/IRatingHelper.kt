/*
 * Empty marker interface that declares no members at all.
 */
package com.session.core.interfaces

interface IRatingHelper
