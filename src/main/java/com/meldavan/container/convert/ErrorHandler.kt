package com.meldavan.container.convert

import com.drake.net.exception.ResponseException
import com.drake.net.interfaces.NetErrorHandler
import org.json.JSONObject

class ErrorHandler: NetErrorHandler {
    override fun onError(e: Throwable) {
       if (e is ResponseException){
           JSONObject(e.tag.toString()).getString("message")
           JSONObject(e.tag.toString()).getInt("code")
       }
    }
}
