/*
 * Bridges the game's native C++ code and the Android activity in both directions using integer
 * request codes. The JavaToCpp methods post a call to one of the native methods onto the GL
 * thread. The CallJava methods are called from native code; each posts a switch on the request
 * code onto the Android UI thread, which forwards the arguments to the activity or to a plugin
 * object it holds. init must run first, because every method dereferences the shared static
 * activity reference. Codes a switch does not list are silently ignored, and each call on a plugin
 * field is skipped while that field is null.
 */
package org.cocos2dx.cpp;

public final class CallJava {
    private CallJava(){
    }

    /**
     * This is the one activity shared by every bridge method. It is set by init and read again
     * inside each posted runnable when that runnable runs.
     */
    private static AppActivity sAppActivity;
    /**
     * Must be called before any other method in this class, or the first runOnGLThread or
     * runOnUiThread call dereferences null. A later call swaps the activity for every runnable
     * that has not run yet, since runnables read the field at run time.
     */
    public static void init(AppActivity activity) {
        sAppActivity = activity;
    }

    //Java To C++
    static final int NREQUEST_APPLOVIN_AD_SHOW  = 4;
    /**
     * Although these AppLovin codes sit under the Java-to-C++ heading, they arrive from C++.
     * AD_SHOW and AD_HIODE are matched in CallJavaInt1, and GDPR is matched in CallJavaVoid.
     */
    static final int NREQUEST_APPLOVIN_AD_HIODE  = 5;
    static final int NREQUEST_APPLOVIN_GDPR = 6;

    /**
     * The call is posted to the GL thread so the native method runs on the cocos2d-x renderer
     * thread rather than the caller's thread. This method returns before nativeCppInt1 runs. The
     * parameters are final so the anonymous Runnable can capture them.
     */
    public static void JavaToCppInt1(final int nRequest, final int _nstate) {
        sAppActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCppInt1(nRequest, _nstate);
            }
        });
    }

    /**
     * Uses the same deferred dispatch as JavaToCppInt1, carrying a second integer to
     * nativeCppInt2.
     */
    public static void JavaToCppInt2(final int nRequest, final int _nstate, final int _ntype) {
        sAppActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCppInt2(nRequest, _nstate, _ntype);
            }
        });
    }
    /**
     * Uses the same deferred dispatch, carrying one string to nativeCppChar1.
     */
    public static void JavaToCppChar1(final int nRequest, final String _strcVal) {
        sAppActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCppChar1(nRequest, _strcVal);
            }
        });
    }
    /**
     * Uses the same deferred dispatch, carrying two strings to nativeCppChar2 in the order given.
     */
    public static void JavaToCppChar2(final int nRequest, final String _strcData, final String _strcCat) {
        sAppActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCppChar2(nRequest, _strcData, _strcCat);
            }
        });
    }
    //////////
    //////////
    //////////
    //C++ TO Java
    static final  int NREQUEST_SET_PLUGIN = 0;
    /**
     * Java only needs case labels to be distinct within one switch, so values repeat across
     * groups. For example, NREQUEST_PLUGIN_INIT and NRESPONSE_READY_PLUGIN are both 1, and
     * NREQUEST_LOCAL_NOTY_SHOW and NRESPONSE_APPLOVIN_AD are both 2.
     */
    static final  int NREQUEST_PLUGIN_INIT =1;
    static final  int NRESPONSE_READY_PLUGIN =1;

    static final  int NREQUEST_LOCAL_NOTY_SHOW = 2;
    static final  int NREQUEST_LOCAL_NOTY_CANCLE = 3;
    static final  int NRESPONSE_APPLOVIN_AD = 2;

    //이벤트 전송용도로 사용
    static final  int NREQUEST_SINGULAR_EVENT =11;
    //광고 성능 트래킹 관련
    static final  int NREQUEST_FACEBOOK_CUSTOM =61;
    static final  int NREQUEST_FACEBOOK_IAP =62;

    /**
     * The purchase request is matched in CallJavaChar1, with the string argument passed straight
     * to the IAP purchase call.
     */
    static final  int NREQUEST_IAP_PURCHASE =31;
    static final  int NRESPONSE_IAP_PRODUCT =11;
    static final  int NRESPONSE_IAP_PURCHASE_SUCCESS =12;
    static final  int NRESPONSE_IAP_PURCHASE_FAIL =13;
    static final  int NRESPONSE_IAP_PURCHASE_CANCEL =14;
    static final  int NRESPONSE_IAP_PURCHASE_PENDING =15;
    static final  int NRESPONSE_IAP_PURCHASE_ALREADY =16;

    /**
     * Each code maps to one FirebaseLogEvent method. LOG_CLEAR (22) goes through CallJavaChar3
     * because it carries three strings, and the others go through CallJavaChar1.
     */
    static final  int NREQUEST_FIREBASE_LOG_PLAY =21;
    static final  int NREQUEST_FIREBASE_LOG_CLEAR =22;
    static final  int NREQUEST_FIREBASE_LOG_FAIL =23;
    static final  int NREQUEST_FIREBASE_LOG_TIME =24;
    static final  int NREQUEST_FIREBASE_LOG_NTIME =25;
    static final  int NREQUEST_FIREBASE_LOG_EXCEPTION =26;
    static final  int NREQUEST_FIREBASE_LOG_FIREST_CLEAR =27;






    //GPG 활용
    static final  int NREQUEST_GPG_SIGN_IN =41; // 로그인 요청
    static final  int NREQUEST_GPG_SIGN_OUT =42; // 로그아웃 요청
    static final  int NREQUEST_GPG_LOAD_ACH =43; // 업적 로딩
    static final  int NREQUEST_GPG_SHOW_ACH =44; // 업적창 Open
    static final  int NREQUEST_GPG_UNLOCK_ACH =45; // 업적 달성(잠금해제)
    static final  int NREQUEST_GPG_SHOW_LDB =46; // 리더보드 창 Open
    static final  int NREQUEST_GPG_SCORE_LDB =47; // 리더보드 점수 제출
    static final  int NREQUEST_GPG_SHOW_CLOUD =48; // 세이브/로드 창 Open
    static final  int NREQUEST_GPG_LOAD_CLOUD =49; // 클라우드 세이브 로딩
    static final  int NREQUEST_GPG_SAVE_CLOUD =50; // 클라우드 세이브 하기
    static final  int NREQUEST_GPG_INCREMENT_ACH =51; // 업적 진행상황 활용(증가)

    static final  int NRESPONSE_GPG_SIGN_IN =21; // 로그인 결과에 따른 Callback
    static final  int NRESPONSE_GPG_SIGN_OUT =22; // 로그아웃 결과에 따른 Callback
    static final  int NRESPONSE_GPG_LOAD_ALL_ACH =23; // 업적 로딩 결과
    static final  int NRESPONSE_GPG_LOAD_CLOUD=24; // 클라우드 세이브 로딩시 넘겨지는 스트링
    static final  int NRESPONSE_GPG_LOAD_CLOUD_FAIL=25; // 로딩 실패시 오류코드와 msg
    static final  int NRESPONSE_GPG_SAVE_CLOUD=26; // 클라우드 세이브 성공시
    static final  int NRESPONSE_GPG_SAVE_CLOUD_FAIL=27; // 클라우드 세이브 실패시 오류코드와 msg
    static final  int NRESPONSE_GPG_SAVE_CLOUD_TIME=28; // 클라우드 세이브시 시간 반환(long)

    /**
     * Handles requests with no arguments: plugin initialization, the GPG actions and the AppLovin
     * consent flow. Unlike the string-carrying dispatchers it has no try/catch, so an exception
     * thrown by a handler propagates out of the UI-thread runnable.
     */
    public static void CallJavaVoid(final int nRequest) {
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (nRequest) {
                    case NREQUEST_PLUGIN_INIT:
                        sAppActivity.InitPlugin();
                        break;
                    case NREQUEST_GPG_SIGN_IN:
                        if (sAppActivity.mGpgManger !=  null) {
                            sAppActivity.mGpgManger.signIn();
                        }
                        break;
                    case NREQUEST_GPG_SIGN_OUT:
                        if (sAppActivity.mGpgManger !=  null) {
                            sAppActivity.mGpgManger.signOut();
                        }
                        break;
                    case NREQUEST_GPG_LOAD_ACH:
                        if (sAppActivity.mGpgManger !=  null) {
                            sAppActivity.mGpgManger.loadAchievements();
                        }
                        break;
                    case NREQUEST_GPG_SHOW_ACH:
                        if (sAppActivity.mGpgManger !=  null) {
                            sAppActivity.mGpgManger.showAchievements();
                        }
                        break;
                    case NREQUEST_GPG_SHOW_LDB:
                        if (sAppActivity.mGpgManger !=  null) {
                            sAppActivity.mGpgManger.showLeaderboards();
                        }
                        break;
                    case NREQUEST_GPG_LOAD_CLOUD:
                        if (sAppActivity.mGpgManger !=  null) {
                            sAppActivity.mGpgManger.loadCloud();
                        }
                        break;
                    case NREQUEST_GPG_SHOW_CLOUD:
                        if (sAppActivity.mGpgManger !=  null) {
                            sAppActivity.mGpgManger.showCloudUI();
                        }
                        break;
                    case NREQUEST_APPLOVIN_GDPR:
                        if (sAppActivity.appLovin !=  null) {
                            sAppActivity.appLovin.loadAndShowCMPFlow();
                        }
                        break;

                }
            }
        });
    }
    /**
     * Handles requests that take one integer, forwarding nVal unchanged to the show, hide or
     * cancel call. Like CallJavaVoid, it has no exception handling.
     */
    public static void CallJavaInt1(final int nRequest, final int nVal) {
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (nRequest) {
                    case NREQUEST_APPLOVIN_AD_SHOW:
                        if (sAppActivity.appLovin !=  null) {
                            sAppActivity.appLovin.ShowAppLovinAd(nVal);
                        }
                        break;
                    case NREQUEST_APPLOVIN_AD_HIODE:
                        if (sAppActivity.appLovin !=  null) {
                            sAppActivity.appLovin.HideAppLovinAd(nVal);
                        }
                        break;
                    case NREQUEST_LOCAL_NOTY_CANCLE:
                        // This is a static call that reads no activity field, so it runs whether
                        // or not any plugin objects have been set up.
                        LocalNotificationReceiver.cancelLocalNotification(nVal);
                        break;

                }
            }
        });
    }
    /**
     * Handles requests that take one string. The whole switch is wrapped in a try block, so an
     * exception from a handler is reported as a Firebase exception event instead of leaving the
     * UI-thread runnable.
     */
    public static void CallJavaChar1(final int nRequest, final String _cval) {
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (nRequest) {
                        case NREQUEST_GPG_UNLOCK_ACH:
                            if (sAppActivity.mGpgManger !=  null) {
                                sAppActivity.mGpgManger.unlockAchievement(_cval);
                            }
                            break;
                        case NREQUEST_GPG_SAVE_CLOUD:
                            if (sAppActivity.mGpgManger !=  null) {
                                sAppActivity.mGpgManger.saveCloud(_cval);
                            }
                            break;
                        case NREQUEST_IAP_PURCHASE:
                            if (sAppActivity.mIapUtil != null) {
                                sAppActivity.mIapUtil.Purchase(_cval);
                            }
                            break;
                        case NREQUEST_FIREBASE_LOG_PLAY:
                            if (sAppActivity.mFirebaseLogEvent != null) {
                                sAppActivity.mFirebaseLogEvent.LogEvent_Play(_cval);
                            }
                            break;
                        case NREQUEST_FIREBASE_LOG_FAIL:
                            if (sAppActivity.mFirebaseLogEvent != null) {
                                sAppActivity.mFirebaseLogEvent.LogEvent_Fail(_cval);
                            }
                            break;
                        case NREQUEST_FIREBASE_LOG_FIREST_CLEAR:
                            if (sAppActivity.mFirebaseLogEvent != null) {
                                sAppActivity.mFirebaseLogEvent.LogEvent_FirstClear(_cval);
                            }
                            break;
                        case NREQUEST_FIREBASE_LOG_TIME:
                            if (sAppActivity.mFirebaseLogEvent != null) {
                                sAppActivity.mFirebaseLogEvent.LogEvent_Time(_cval);
                            }
                            break;
                        case NREQUEST_FIREBASE_LOG_NTIME:
                            if (sAppActivity.mFirebaseLogEvent != null) {
                                sAppActivity.mFirebaseLogEvent.LogEvent_NewTime(_cval);
                            }
                            break;
                        case NREQUEST_FIREBASE_LOG_EXCEPTION:
                            if (sAppActivity.mFirebaseLogEvent != null) {
                                sAppActivity.mFirebaseLogEvent.LogEvent_Exception(_cval);
                            }
                            break;
                        case NREQUEST_SINGULAR_EVENT:
                            // This is called on the activity without a null check; anything it
                            // throws is caught by the handler below.
                            sAppActivity.SendSingularEvent(_cval);
                            break;

                    }
                } catch (Exception e) {
                    // Only the exception message is logged. If the Firebase logger is null, the
                    // exception is dropped with no trace.
                    if (sAppActivity.mFirebaseLogEvent != null) {
                        sAppActivity.mFirebaseLogEvent.LogEvent_Exception(e.getMessage());
                    }
                }
            }
        });
    }
    /**
     * Takes one string and two ints; which arguments are used depends on the code.
     * NREQUEST_SET_PLUGIN ignores _cval, and the two GPG requests ignore _nVal2.
     */
    public static void CallJavaChar1Int2(final int nRequest, final String _cval,final int  _nVal1,final int  _nVal2) {
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (nRequest) {
                        case NREQUEST_SET_PLUGIN:
                            // Each int becomes a boolean by comparing it with 1, so only exactly 1
                            // means true. For example, (1, 0) passes true and false, and a value
                            // of 2 or -1 also gives false.
                            sAppActivity.SetInitPlugin((_nVal1 == 1), (_nVal2 == 1));
                            break;
                        case NREQUEST_LOCAL_NOTY_SHOW:
                            // All three values are passed through unchanged; unlike the GPG cases,
                            // this one needs no activity field.
                            LocalNotificationReceiver.showLocalNotification(_cval, _nVal1, _nVal2);
                            break;
                        case NREQUEST_GPG_SCORE_LDB:
                            if (sAppActivity.mGpgManger !=  null) {
                                sAppActivity.mGpgManger.submitScore(_cval, _nVal1);
                            }
                            break;
                        case NREQUEST_GPG_INCREMENT_ACH:
                            if (sAppActivity.mGpgManger !=  null) {
                                sAppActivity.mGpgManger.increment(_cval,_nVal1);
                            }
                            break;

                    }
                } catch (Exception e) {
                    if (sAppActivity.mFirebaseLogEvent != null) {
                        sAppActivity.mFirebaseLogEvent.LogEvent_Exception(e.getMessage());
                    }
                }
            }
        });
    }
    public static void CallJavaChar2(final int nRequest, final String _cval,final String _cval1) {

    }
    /**
     * Handles requests that take three strings: the Firebase stage-clear event and a Facebook
     * custom event. Failures get the same catch-and-log handling as CallJavaChar1.
     */
    public static void CallJavaChar3(final int nRequest, final String _cval, final String _cval1, final String _cval2) {
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (nRequest) {
                        case NREQUEST_FIREBASE_LOG_CLEAR:
                            if (sAppActivity.mFirebaseLogEvent != null) {
                                sAppActivity.mFirebaseLogEvent.LogEvent_Clear(_cval,_cval1,_cval2);
                            }
                            break;
                        case NREQUEST_FACEBOOK_CUSTOM:
                            sAppActivity.SendFBCustomEvent( _cval, _cval1, _cval2);
                            break;

                    }
                } catch (Exception e) {
                    if (sAppActivity.mFirebaseLogEvent != null) {
                        sAppActivity.mFirebaseLogEvent.LogEvent_Exception(e.getMessage());
                    }
                }
            }
        });
    }
    public static void CallJavaChar3Float1(final int nRequest, final String _cval,final String _cval1, final String _cval2, final float _fVal) {

    }
    /**
     * Only NREQUEST_FACEBOOK_IAP is handled; its four strings and the float go to SendFBIapEvent
     * in the order received.
     */
    public static void CallJavaChar4Float1(final int nRequest, final String _cval,final String _cval1, final String _cval2, final String _cval3, final float _fVal) {
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (nRequest) {
                        case NREQUEST_FACEBOOK_IAP:
                            sAppActivity.SendFBIapEvent( _cval, _cval1, _cval2, _cval3, _fVal);
                            break;
                    }
                } catch (Exception e) {
                    if (sAppActivity.mFirebaseLogEvent != null) {
                        sAppActivity.mFirebaseLogEvent.LogEvent_Exception(e.getMessage());
                    }
                }

            }
        });
    }
    public static void CallJavaChar5(final int nRequest, final String _cval,final String _cval1, final String _cval2,  final String _cval3,final String _cval4) {

    }
    public static void CallJavaChar6(final int nRequest, final String _cval,final String _cval1, final String _cval2,  final String _cval3,final String _cval4,final String _cval5) {

    }

    /**
     * These are implemented in the native library and called here only from the GL-thread
     * runnables above. Calling them before that library is loaded throws UnsatisfiedLinkError.
     */
    public static native void nativeCppInt1(int nRequest, int _nVal);
    public static native void nativeCppInt2(int nRequest, int _nVal,int _nVal2);
    public static native void nativeCppChar1(int nRequest, String _cval);
    public static native void nativeCppChar2(int nRequest, String _cval1,String _cval2);
}
