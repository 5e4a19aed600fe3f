// Stand-in for the Net library (com.drake.net), written for this project because no
// package registry reachable here serves it. Only the members this app calls are provided.
package com.drake.net.request

/** A request whose parameters all go in the URL (GET). */
open class UrlRequest : BaseRequest()
