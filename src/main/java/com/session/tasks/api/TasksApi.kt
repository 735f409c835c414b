package com.session.tasks.api

/**
 * Each request is created on first access, not when this object loads.
 */
object TasksApi {

    val UserAudioList by lazy { RequestUserAudioList() }
    val CallToAccount by lazy { RequestCallToAccount() }

}
