/*
 * Answers permission questions for the current user: each role check reads the cached profile and
 * gives false in the client app or when no profile is cached, and canWritePost builds on the
 * editor check.
 */
package com.session.core.utils

import com.session.core.AppType
import com.session.core.api.requestProfile
import com.session.core.data.isAdminRole
import com.session.core.data.isCashierRole
import com.session.core.data.isEditorRole

object RoleHelper {
    private fun isBusiness() : Boolean = !AppType.current.isClient()

    /**
     * True with the test switch on, for a client holding the right-to-post tag but not the
     * no-right tag, or for an editor.
     */
    fun canWritePost(): Boolean = Tests.CreatePost ||
            (AppType.current.isClient() && !Tags.TAG_NO_RIGHT_TO_POST.get() && Tags.TAG_RIGHT_TO_POST.get()) ||
            isEditorRole()

    /** Проверяет, является ли текущий юзер админом.
     * Для клиента всегда возвращает false.*/
    val isAdminRole @JvmName("isAdminRoleValue") get() = isAdminRole()
    val isEditorRole @JvmName("isEditorRoleValue") get() = isEditorRole()

    fun isAdminRole() : Boolean
    {
        return if(isBusiness())
            requestProfile.cacheData?.isAdminRole ?: false
        else
            false
    }

    fun isCashierRole() : Boolean
    {
        return if(isBusiness())
            requestProfile.cacheData?.isCashierRole ?: false
        else
            false
    }

    /** Возвращает флаг, означающий что пользователь отмечен как "Редактор".
     * Для клиента всегда возвращает false. */
    fun isEditorRole() :Boolean
    {
        return if(isBusiness())
            requestProfile.cacheData?.let{it.isEditorRole} ?: false
        else
            false
    }
}
