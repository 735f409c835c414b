/*
 * Defines the contract for moderating receipt posts. It reads a post's status and approves,
 * cancels, skips, delays or bulk-approves posts. It also shares numeric status codes, an event id
 * and extensions that group statuses.
 */
package com.session.core.interfaces

import com.session.core.data.DataPost
import com.garraria.EventsUtils
import java.util.LinkedList

interface IModerateReceiptHelper {

    companion object {
        /**
         * These plain Int codes 0 to 4 are separate from the ModerateReceiptStatus values that
         * getStatus returns.
         */
        const val statusWaitReview = 0
        const val statusApproved = 1
        const val statusPendingApprove = 2
        const val statusCanceled = 3
        const val statusSkipped = 4

        val eventModeration = EventsUtils.Id("IModerateReceiptHelper_eventModeration")

        /**
         * Every user of the companion shares this single list, and LinkedList does no locking of
         * its own.
         */
        val globalSkipIdList = LinkedList<Int>()
    }

    fun wasSkipped(post: DataPost) : Boolean
    fun getStatus(post: DataPost) : ModerateReceiptStatus
    fun getStatusRaw(post: DataPost) : ModerateReceiptStatus
    fun getReplacedStatusName(post: DataPost) : String?
    fun setApproved(post: DataPost, count: Double, comment: String?)
    fun setCanceled(post: DataPost, reason: Int?, comment: String?)
    fun setSkipped(post: DataPost, reason: Int?, comment: String?)
    fun setApprovedAll(posts: ArrayList<DataPost>)
    fun cancelRequest(post: DataPost)
    fun setApprovedDelayed(post: DataPost)
    fun getTimeRangeOfDelayedApprove(post: DataPost): Pair<Long, Long>?

}

/**
 * isFixed is true only for Approved, Canceled and Unmoderatable. The two extensions below each
 * match exactly two statuses.
 */
val ModerateReceiptStatus.isFixed: Boolean get() =
    this == ModerateReceiptStatus.Approved || this == ModerateReceiptStatus.Canceled || this == ModerateReceiptStatus.Unmoderatable
val ModerateReceiptStatus.isInProgress: Boolean get() =
    this == ModerateReceiptStatus.InQueue || this == ModerateReceiptStatus.InProgress

val ModerateReceiptStatus.isNeedModerate: Boolean get() =
    this == ModerateReceiptStatus.NeedModerate || this == ModerateReceiptStatus.NeedModerateSkipped
