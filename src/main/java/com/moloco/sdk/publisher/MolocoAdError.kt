/*
 * Describes an ad failure by network, ad unit and error type; the description defaults to the
 * type's own text.
 */
package com.moloco.sdk.publisher

/**
 * As a data class, two errors with the same fields are equal.
 */
data class MolocoAdError(val networkName: String, val adUnitId: String, val errorType: ErrorType, val description: String = errorType.description) {
    /**
     * Codes are grouped: the 1000s general, the 2000s load, the 3000s show, and 4000 bid token.
     */
    enum class ErrorType(val errorCode: Int, val description: String) {
        UNKNOWN(1000, "Unknown error"),
        SDK_INVALID_CONFIGURATION(1002, "Invalid SDK configuration or ad unit"),
        AD_LOAD_FAILED(2000, "No ad to serve"),
        AD_LOAD_FAILED_SDK_NOT_INIT(2001, "The SDK is not initialized"),
        AD_LOAD_TIMEOUT_ERROR(2003, "Ad load timed out"),
        AD_BID_PARSE_ERROR(2004, "The bid response can't be read"),
        AD_LOAD_FAILED_SERVER_ERROR(2005, "The ad server failed"),
        AD_SHOW_ERROR(3000, "Ad show failed"),
        AD_SHOW_ERROR_NOT_LOADED(3001, "No ad is loaded"),
        AD_SIGNAL_COLLECTION_FAILED(4000, "Bid token collection failed"),
    }
}
