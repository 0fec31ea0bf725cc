// Stand-in for the engine side of CallJava's native callbacks (the C++ half of the game is not here):
// a Robolectric shadow that keeps each callback the engine receives, in order, for the console and the tests.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.cpp.CallJava;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CallJava.class)
public class ShadowCallJava {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void nativeCppInt1(int nRequest, int nVal) {
        received.add("nativeCppInt1 " + nRequest + " " + nVal);
    }

    @Implementation
    protected static void nativeCppInt2(int nRequest, int nVal, int nVal2) {
        received.add("nativeCppInt2 " + nRequest + " " + nVal + " " + nVal2);
    }

    @Implementation
    protected static void nativeCppChar1(int nRequest, String cval) {
        received.add("nativeCppChar1 " + nRequest + " " + cval);
    }

    @Implementation
    protected static void nativeCppChar2(int nRequest, String cval1, String cval2) {
        received.add("nativeCppChar2 " + nRequest + " " + cval1 + " " + cval2);
    }
}
