// Stand-in for the YXing library (com.yxing), written for this project because no package
// registry reachable here serves it.
package com.yxing.bean

/** The scan area, in pixels of the scan view: left, top, right, bottom. */
data class ScanRect(val left: Int, val top: Int, val right: Int, val bottom: Int)
