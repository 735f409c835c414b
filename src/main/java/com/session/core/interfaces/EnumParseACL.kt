/*
 * Names three ACL modes: Default and two public/user read-write splits.
 */
package com.session.core.interfaces

enum class EnumParseACL {
    Default,

    PublicWriteUserRead,

    PublicReadUserWrite,
}
