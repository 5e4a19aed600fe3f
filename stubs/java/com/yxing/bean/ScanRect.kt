// Stand-in for YXing (com.yxing), which no package registry reachable here serves.
package com.yxing.bean

data class ScanRect(val left: Int, val top: Int, val right: Int, val bottom: Int)
