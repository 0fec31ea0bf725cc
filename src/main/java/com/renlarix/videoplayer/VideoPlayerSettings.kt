package com.renlarix.videoplayer

object VideoPlayerSettings {
    /** The media MIME types the player can play, comma-separated. */
    const val supportedVideoContainers = "video/mp4,video/3gpp,video/webm"
}
