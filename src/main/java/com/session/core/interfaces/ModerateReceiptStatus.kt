/*
 * Moderation states of a receipt, from queued and in progress to approved, canceled or skipped.
 */
package com.session.core.interfaces

enum class ModerateReceiptStatus {
    Approved,
    Canceled,
    Unmoderatable,
    NeedModerate,
    NeedModerateSkipped,
    InQueue,
    InProgress,
}
