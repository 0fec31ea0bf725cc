// Stand-in for the SDK's renderer of banner and fullscreen ad markup (HTML or VAST): nothing is drawn here. It keeps
// the bid's markup in a view, and the player sees the ad, watches it to the end, taps it and closes it at once.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import android.view.View
import android.view.ViewGroup

class MarkupAdRenderer(val adm: String) : AdRenderer {
    fun show(container: ViewGroup, onShown: () -> Unit, onWatched: () -> Unit, onClicked: () -> Unit, onClosed: () -> Unit) {
        val view = View(container.context).apply { contentDescription = adm }
        container.addView(view)
        onShown()
        onWatched()
        view.setOnClickListener { onClicked() }
        view.performClick()
        container.removeView(view)
        onClosed()
    }
}
