/*
 * Fixed server addresses, the bundled start page path, update query paths and the status bar
 * colour, kept as shared constants.
 */
package com.meldavan.container

object API {
    /**
     * App uses this as the base URL when no cached update_api value exists, keeping only its
     * scheme and host.
     */
    const val HOST_UPDATE = "http://203.0.113.10/"
    const val INDEX_HTML = "file:///android_asset/h5_tiesp/index.html"  // 加载本地index.html文件
    const val CHAT_API = "https://chat-api.example"  // 聊天室
    const val CHAT_API_IMAGE = "https://chat-img.example"  // 聊天室图片
    const val FOLDER_PATH = "/h5_tiesp/index.html"  // 更新文件路径
    const val STATUS_BAR_COLOR = "#7aceff"  // 状态栏面板颜色
    /**
     * Same query as UPDATE_INFO except for update_method; it has no host or leading slash.
     */
    const val HOT_UPDATE_INFO = "gov/api/download?cate_id=33&platform=2&update_method=1"  // 热更新信息
    const val UPDATE_INFO = "gov/api/download?cate_id=33&platform=2&update_method=2"  // 更新信息
    // 官网地址
    val BASE_DOMAIN = listOf(
        "https://site.example"
    )
}
