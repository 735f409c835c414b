/*
 * Marker interface with no members; screens opt in by implementing it.
 */
package com.session.core.ui.shell.nav

interface IScreenNoResizeWithKeyboard
