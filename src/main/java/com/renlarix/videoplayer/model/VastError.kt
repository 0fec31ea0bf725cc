package com.renlarix.videoplayer.model

/** VAST error codes (IAB VAST 4). */
enum class VastError(val code: Int) {
    NO_SUPPORTED_MEDIA_FILE(403),
}
