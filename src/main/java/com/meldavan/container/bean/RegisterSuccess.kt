/*
 * Carries a successful registration reply: the same reply fields plus token and tokenChat.
 */
package com.meldavan.container.bean

data class RegisterSuccess(
    val msg: String,
    val code: String,
    val statusCode: Int,
    val message: String,
    val tokenChat: String,
    val token: String)
