package com.meldavan.container.bean

// 对应后端返回接口
data class BaseResponse<T>(
    var success: Boolean = true,
    var code: Int = 0,
    var statusCode: Int = 0,
    var message: String = "",
    var data: T
)
