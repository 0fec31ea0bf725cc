package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.encodeUriComponent

internal object MediaMimeMacro : (VastError) -> String {
    override fun invoke(e: VastError): String {
        val supportedVideoContainersStr =
                VideoPlayerSettings.supportedVideoContainers.encodeUriComponent()
        // An empty encoded list falls back to "-1", so this macro never returns an empty string.
        return if (supportedVideoContainersStr.isEmpty()) "-1" else supportedVideoContainersStr
    }
}
