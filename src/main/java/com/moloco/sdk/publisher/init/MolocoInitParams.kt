/*
 * A plain holder for an app context, a nullable app key and optional mediation info.
 */
package com.moloco.sdk.publisher.init

import android.content.Context
import com.moloco.sdk.publisher.MediationInfo

class MolocoInitParams(val appContext: Context, val appKey: String?, val mediationInfo: MediationInfo? = null)
