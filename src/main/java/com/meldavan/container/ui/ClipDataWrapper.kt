package com.meldavan.container.ui

import android.content.ClipData
import android.net.Uri

/**
 * ClipData 封装工具类。
 */
object ClipDataWrapper {

    /**
     * 将 ClipData 转为 Uri 数组。
     *
     * 逐项读取 ClipData.getItemAt(i)，并把空值 fallback 成 Uri.EMPTY，
     * 保证返回数组长度恒等于 clipData.itemCount。
     *
     * @param clipData 输入的 ClipData；null 合法。
     * @return 长度等于 clipData.itemCount 的 Uri 数组；若 clipData 为 null 则返回空数组。
     */
    fun clipDataToArray(clipData: ClipData?): Array<Uri?> {
        val count = clipData?.itemCount ?: 0
        // 预分配数组槽位，便于逐项填充。
        val result = arrayOfNulls<Uri>(count)
        for (i in 0 until count) {
            // 先写入兜底值，缺失的项保持为 Uri.EMPTY。
            result[i] = Uri.EMPTY
        }

        if (clipData == null) {
            return result
        }
        for (i in 0 until count) {
            val item = clipData.getItemAt(i) ?: continue
            // 若 uri 为 null 则保留 EMPTY，保证长度对齐。
            result[i] = item.uri ?: Uri.EMPTY
        }
        return result
    }
}
