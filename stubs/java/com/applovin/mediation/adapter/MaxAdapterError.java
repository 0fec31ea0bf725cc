// Stand-in for AppLovin MAX's MaxAdapterError: MAX's error codes for what an adapter reports.
package com.applovin.mediation.adapter;

public class MaxAdapterError {
    public static final MaxAdapterError UNSPECIFIED = new MaxAdapterError(-5200, "Unspecified Error");
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill");
    public static final MaxAdapterError SERVER_ERROR = new MaxAdapterError(-5208, "Server Error");
    public static final MaxAdapterError TIMEOUT = new MaxAdapterError(-5209, "Timeout");
    public static final MaxAdapterError NOT_INITIALIZED = new MaxAdapterError(-5205, "Not Initialized");
    public static final MaxAdapterError BAD_REQUEST = new MaxAdapterError(-5203, "Bad Request");
    public static final MaxAdapterError INVALID_CONFIGURATION = new MaxAdapterError(-5202, "Invalid Configuration");
    public static final MaxAdapterError INVALID_LOAD_STATE = new MaxAdapterError(-5201, "Invalid Load State");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(-5205, "Ad Not Ready");
    public static final MaxAdapterError AD_DISPLAY_FAILED = new MaxAdapterError(-4205, "Ad Display Failed");
    public static final MaxAdapterError WEBVIEW_ERROR = new MaxAdapterError(-5212, "WebView Error");

    private final int mErrorCode;
    private final String mErrorMessage;
    private final int mMediatedNetworkErrorCode;
    private final String mMediatedNetworkErrorMessage;

    public MaxAdapterError(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, 0, "");
    }

    public MaxAdapterError(int errorCode, String errorMessage, int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mMediatedNetworkErrorCode = mediatedNetworkErrorCode;
        mMediatedNetworkErrorMessage = mediatedNetworkErrorMessage;
    }

    public int getErrorCode() { return mErrorCode; }

    public String getErrorMessage() { return mErrorMessage; }

    @Override
    public String toString() {
        return "MaxAdapterError(" + mErrorCode + ", " + mErrorMessage + ", " + mMediatedNetworkErrorCode + ", " + mMediatedNetworkErrorMessage + ")";
    }
}
