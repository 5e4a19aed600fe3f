/*
 * Carries login form values; only valiCode may be null.
 */
package com.meldavan.container.bean

data class LoginRequest(
    val account: String,
    val password: String,
    val remember: Boolean,
    val valiCode: String?,
    val companyCode: String
)
