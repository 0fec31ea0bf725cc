/*
 * Two empty classes, each registered as a Koin singleton by KoinSetup.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services

class CoreService

class TransportService
