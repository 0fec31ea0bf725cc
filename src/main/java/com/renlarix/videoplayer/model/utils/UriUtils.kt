package com.renlarix.videoplayer.model.utils

import java.net.URLEncoder

/** Encodes the string for a URL's query, as JavaScript's encodeURIComponent does. */
fun String.encodeUriComponent(): String = URLEncoder.encode(this, "UTF-8").replace("+", "%20")
