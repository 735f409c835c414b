/*
 * Holds request instances for the tasks module, each created on first access.
 */
package com.session.tasks.api

object TasksApi {

    val userAudioList by lazy { RequestUserAudioList() }
    val callToAccount by lazy { RequestCallToAccount() }

}
