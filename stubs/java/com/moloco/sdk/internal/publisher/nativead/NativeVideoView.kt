// Stand-in for the SDK's native video view: it plays nothing; a tap on it is a click on the video.
package com.moloco.sdk.internal.publisher.nativead

import android.content.Context
import android.widget.FrameLayout
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAdRenderer

internal class NativeVideoView(context: Context, val renderer: VastAdRenderer, onClick: () -> Unit) : FrameLayout(context) {
    init {
        setOnClickListener { onClick() }
    }

    fun release() {
        setOnClickListener(null)
    }
}
