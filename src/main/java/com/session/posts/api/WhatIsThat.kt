/*
 * Kinds of posts response that whatIsThat tells apart to choose count keys.
 */
package com.session.posts.api

internal enum class WhatIsThat {
    MyChecks,
    MyPost,
    OtherUser
}
