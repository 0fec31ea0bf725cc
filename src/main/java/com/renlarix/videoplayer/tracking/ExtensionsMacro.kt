/*
 * Returns the literal "AdVerifications" for every error, ignoring the argument.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

internal object ExtensionsMacro : (VastError) -> String {
    override fun invoke(e: VastError): String = "AdVerifications"
}
