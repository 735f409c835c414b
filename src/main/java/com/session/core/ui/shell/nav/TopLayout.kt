/*
 * Three plain constants with no fields or behavior of their own.
 */
package com.session.core.ui.shell.nav

enum class TopLayout
{
    Top,
    Status,
    Panel
}
