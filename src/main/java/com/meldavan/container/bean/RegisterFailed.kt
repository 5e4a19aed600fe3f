/*
 * Carries a failed registration reply: message texts, a code string and a numeric status.
 */
package com.meldavan.container.bean

data class RegisterFailed(
    val msg: String,
    val code: String,
    val statusCode: Int,
    val message: String)
