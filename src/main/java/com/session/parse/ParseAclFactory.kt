package com.session.parse

import com.parse.ParseACL
import com.parse.ParseUser
import com.session.core.interfaces.EnumParseACL

/**
 * Access lists of the rows the app writes. Admins (the role "admin") can always read and write.
 */
internal object ParseAclFactory {
    private const val adminRole = "admin"

    private fun forAdmins() = ParseACL().apply {
        setRoleReadAccess(adminRole, true)
        setRoleWriteAccess(adminRole, true)
    }

    /**
     * Each device finds and updates its own MemberId row.
     */
    fun createMemberId() = forAdmins().apply {
        publicReadAccess = true
        publicWriteAccess = true
    }

    /**
     * Anyone can send a support message; only admins read them.
     */
    fun createSupportMessage() = forAdmins().apply {
        publicWriteAccess = true
    }

    /**
     * "User" is the current Parse user: PublicWriteUserRead lets everyone write and that user read,
     * PublicReadUserWrite the other way round; Default gives that user both.
     */
    fun create(acl: EnumParseACL): ParseACL = forAdmins().apply {
        val user = ParseUser.getCurrentUser()
        when (acl) {
            EnumParseACL.Default -> {
                setReadAccess(user, true)
                setWriteAccess(user, true)
            }
            EnumParseACL.PublicWriteUserRead -> {
                publicWriteAccess = true
                setReadAccess(user, true)
            }
            EnumParseACL.PublicReadUserWrite -> {
                publicReadAccess = true
                setWriteAccess(user, true)
            }
        }
    }
}

internal fun createACL(acl: EnumParseACL): ParseACL = ParseAclFactory.create(acl)
