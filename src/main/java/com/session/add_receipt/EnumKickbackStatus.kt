/*
 * Four kickback states: in progress, has a value, error, and empty.
 */
package com.session.add_receipt

enum class EnumKickbackStatus {
    Progress,

    Value,

    Error,

    Empty
}
