/*
 * Declares an interface with no members, so it carries no behaviour itself.
 */
package com.session.core.interfaces

interface ISearchHelper
