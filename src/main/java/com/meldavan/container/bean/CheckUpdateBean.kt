/*
 * Holds one update-check record and lets it travel between Android components as a Parcelable.
 * writeToParcel writes all 21 properties in declaration order. The CREATOR companion reads them
 * back positionally in that same order to build a new instance. The two methods therefore form a
 * matched pair, and adding, removing or reordering a property means changing both in step.
 */
package com.meldavan.container.bean

import android.os.Parcel
import android.os.Parcelable

// 检查更新的数据类
data class CheckUpdateBean(
    val cate_id: Int,
    val content: String,
    val create_time: String,
    val download: String,
    val id: Int,
    val image: String,
    val is_force: Int,
    val platform: Int,
    val relative_path: String,
    val sort: Int,
    val status: Int,
    val title: String,
    val update_method: Int,
    val update_time: String,
    val version: String,
    val version_num: Int,
    val backup_api: List<String>,
    val h5_api: List<String>,
    val chatUrl: String,
    val chatImgUrl: String,
    val download_url: String = ""
): Parcelable {

    // 添加Parcelable接口的其他方法
    override fun describeContents(): Int {
        // Zero means the parcel carries no file descriptors.
        return 0
    }

    /**
     * Ints and strings share one stream with no field tags, so this order must match the reads in
     * createFromParcel exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cate_id)
        parcel.writeString(content)
        parcel.writeString(create_time)
        parcel.writeString(download)
        parcel.writeInt(id)
        parcel.writeString(image)
        parcel.writeInt(is_force)
        parcel.writeInt(platform)
        parcel.writeString(relative_path)
        parcel.writeInt(sort)
        parcel.writeInt(status)
        parcel.writeString(title)
        parcel.writeInt(update_method)
        parcel.writeString(update_time)
        parcel.writeString(version)
        parcel.writeInt(version_num)
        // Lists are written length-prefixed and read back with createStringArrayList.
        parcel.writeStringList(backup_api)
        parcel.writeStringList(h5_api)
        parcel.writeString(chatUrl)
        parcel.writeString(chatImgUrl)
        // Written even when it still has its empty default, so the reader always finds 21 values.
        parcel.writeString(download_url)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field Android looks up to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<CheckUpdateBean> {
        /**
         * Each !! throws NullPointerException if a null string or list comes back from the parcel.
         */
        override fun createFromParcel(parcel: Parcel): CheckUpdateBean {
            return CheckUpdateBean(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        /**
         * Returns an array of nulls, sized as asked, for the caller to fill.
         */
        override fun newArray(size: Int): Array<CheckUpdateBean?> {
            return arrayOfNulls(size)
        }
    }
}
