/*
 * Keeps the app pointed at a reachable server by probing candidate base URLs and update endpoints,
 * and reports the results through LiveData fields the UI observes. checkVersion fetches update
 * info from the cached update endpoint or the built-in default and stores the returned domain
 * lists in the disk cache. On failure or a non-200 code it falls back to the two health-check
 * probes. The probes read those same cache keys, so the "cache" disk store is the state that links
 * the methods.
 */
package com.meldavan.container.ui

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.scopeNetLife
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.LogUtils
import com.drake.net.Get
import com.meldavan.container.API
import com.meldavan.container.bean.BaseResponse
import com.meldavan.container.bean.CheckUpdateBean
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import okhttp3.Response

class ContainerViewModel : ViewModel() {
    /**
     * Set to true only when a base URL answers; it stays null while none has, and both
     * pingHealthCheckBaseUrl and checkVersion read that null to decide whether probing is still
     * needed.
     */
    val healthCheck: MutableLiveData<Boolean> = MutableLiveData()
    val isDomainAliveNull: MutableLiveData<Boolean> = MutableLiveData()
    private val healthCheckUpdateApi: MutableLiveData<Boolean> = MutableLiveData()
    val checkVersion: MutableLiveData<CheckUpdateBean?> = MutableLiveData()
    val connectException: MutableLiveData<Boolean> = MutableLiveData()
    val socketTimeoutException: MutableLiveData<Boolean> = MutableLiveData()
    val loginResponse: MutableLiveData<Response?> = MutableLiveData()
    val registerResponse: MutableLiveData<Response?> = MutableLiveData()

    /**
     * Shared by every method here, under the keys h5_api, baseUrl, backup_api, update_api,
     * chat_api and img_api.
     */
    internal val cacheDiskUtils: CacheDiskUtils = CacheDiskUtils.getInstance("cache")

    fun getBaseDomain(url: String): String {
        val uri = Uri.parse(url)
        return uri.scheme + "://" + uri.host
    }

    fun pingHealthCheckBaseUrl() {
        scopeNetLife {
            val h5Api = cacheDiskUtils.getString("h5_api", "")
            // Candidates are tried in order: cached h5_api entries first, then the last working
            // baseUrl, then API.BASE_DOMAIN. The ", " separator must match the joinToString
            // separator used in checkVersion.
            val h5ApiList: MutableList<String> = if (h5Api.isEmpty()) {
                mutableListOf()
            } else {
                h5Api.split(", ").toMutableList()
            }

            val baseUrl = cacheDiskUtils.getString("baseUrl", "")
            if (baseUrl.isNotEmpty()) {
                h5ApiList.add(baseUrl)
            }

            if (API.BASE_DOMAIN.isNotEmpty()) {
                h5ApiList.addAll(API.BASE_DOMAIN)
            }
            for (url in h5ApiList) {
                // Bare IP hosts are probed over http, domain names over https
                val baseDomain = if (isIPAddress(url.removeSuffix("/"))) {
                    getBaseDomain(url.trim()).replace("https:", "http:").removeSuffix("/")
                } else {
                    getBaseDomain(url.trim()).replace("http:", "https:").removeSuffix("/")
                }
                val healthCheckUrl = "$baseDomain/app-api/api/v2/healthcheck"

                try {
                    val response = Get<BaseResponse<Any>>(healthCheckUrl).await()

                    if (response.statusCode == 200) {
                        // Returning here skips the remaining candidates, and the stored baseUrl is
                        // added as a candidate on later runs.
                        cacheDiskUtils.put("baseUrl", baseDomain)
                        healthCheck.value = true
                        return@scopeNetLife
                    }
                } catch (e: Exception) {
                    LogUtils.e("ViewModel.healthCheck>>> ${e.message}")
                }
            }

            // Reached only when no candidate returned 200 on this run.
            if (healthCheck.value == null) {
                LogUtils.e("There are no alive domain!")
                isDomainAliveNull.value = true
            }
        }
    }

    /**
     * 检测更新域名请求
     */
    private fun pingHealthCheckUpdateUrl() {
        // Runs on the IO dispatcher, so results are published with postValue rather than by
        // setting value.
        scopeNetLife(Dispatchers.IO) {
            val backupApi = cacheDiskUtils.getString("backup_api", "")
            if (backupApi.isEmpty()) {
                return@scopeNetLife
            }

            val backupApiList = backupApi.split(", ")
            if (backupApiList.isEmpty()) {
                return@scopeNetLife
            }

            for (url in backupApiList) {
                try {
                    // The timestamp query parameter makes each probe URL unique, so a cached
                    // response is not reused.
                    val healthCheckUrl = url + "?_t=${System.currentTimeMillis()}"
                    val response = Get<BaseResponse<Any>>(healthCheckUrl).await()

                    if (response.code == 200) {
                        // The first backup URL that answers becomes update_api, which checkVersion
                        // tries before its default address.
                        cacheDiskUtils.put("update_api", url)
                        healthCheckUpdateApi.postValue(true)
                        return@scopeNetLife
                    }
                } catch (e: Exception) {
                    LogUtils.e("ViewModel.pingHealthCheckUpdateUrl>>> $e")
                    // Holds only the outcome of the most recent failed probe, because each later
                    // failure overwrites it.
                    socketTimeoutException.postValue(e.cause is SocketTimeoutException)
                }
            }
        }
    }

    fun checkVersion() {
        LogUtils.d("检查版本>>>")
        scopeNetLife(Dispatchers.IO) {
            try {
                // A cached update_api takes precedence over the default HOST_UPDATE + UPDATE_INFO
                // address.
                val url = cacheDiskUtils.getString("update_api", null)
                    ?: API.HOST_UPDATE + API.UPDATE_INFO
                val response = Get<BaseResponse<CheckUpdateBean>>(url).await()

                val data = response.data!!
                if (data.h5_api.isNotEmpty()) {
                    // The list is joined with ", " so pingHealthCheckBaseUrl can split it back. A
                    // re-probe starts only if no base URL has answered yet.
                    cacheDiskUtils.put("h5_api", data.h5_api.joinToString(", "))

                    if (healthCheck.value == null || healthCheck.value == false) {
                        pingHealthCheckBaseUrl()
                    }
                }

                LogUtils.d("checkVersion $response")
                if (!response.data?.backup_api.isNullOrEmpty()) {
                    cacheDiskUtils.put(
                        "backup_api",
                        response.data?.backup_api?.joinToString(", ")
                    )
                }

                if (!response.data?.chatUrl.isNullOrEmpty()) {
                    cacheDiskUtils.put(
                        "chat_api",
                        response.data?.chatUrl
                    )
                }
                if (!response.data?.chatImgUrl.isNullOrEmpty()) {
                    cacheDiskUtils.put(
                        "img_api",
                        response.data?.chatImgUrl
                    )
                }

                checkVersion.postValue(response.data)
                // A 200 response keeps this endpoint as update_api. Any other code starts a search
                // through the backup endpoints.
                if (response.code == 200) {
                    cacheDiskUtils.put("update_api", url)
                } else {
                    pingHealthCheckUpdateUrl()
                }
                connectException.postValue(false)
            } catch (e: Exception) {
                // On any failure, observers receive null version data and a flag for whether the
                // cause was a ConnectException. Both probes then run to look for a working base
                // URL and update endpoint.
                LogUtils.e("checkVersion $e")
                checkVersion.postValue(null)
                connectException.postValue(e.cause is ConnectException)

                pingHealthCheckBaseUrl()
                pingHealthCheckUpdateUrl()
            }
        }
    }

    private fun isIPAddress(str: String): Boolean {
        val ipPattern = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$"
        val regex = Regex(ipPattern)
        return regex.matches(str.replace("http://", "").replace("https://", ""))
    }

    /**
     * 登录请求
     */
    fun userLogin(cookie: String, requestBody: String) {
        scopeNetLife(Dispatchers.IO) {
            // Runs on IO for the lifetime of this view model; the call object receives the request
            // body, this view model, the cookie and the coroutine scope.
            UserLoginCall(requestBody, this@ContainerViewModel, cookie).invoke(this)
        }
    }

    /**
     * 注册请求
     */
    fun userRegister(cookie: String, requestBody: String) {
        scopeNetLife(Dispatchers.IO) {
            // Follows the same pattern as userLogin, using the registration call object instead.
            UserRegisterCall(requestBody, this@ContainerViewModel, cookie).invoke(this)
        }
    }
}
