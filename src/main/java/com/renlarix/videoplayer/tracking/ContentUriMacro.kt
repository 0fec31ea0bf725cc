/*
 * Gives back "-1" for every call, without reading the VastError.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

internal object ContentUriMacro : (VastError) -> String {
    override fun invoke(e: VastError): String {
        return "-1"
    }
}
