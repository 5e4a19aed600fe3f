/*
 * Bundles account, password, companyCode and vCode into one registration request value.
 */
package com.meldavan.container.bean

data class RegisterRequest(
    val account: String,
    val password: String,
    val companyCode: String,
    val vCode: String)
