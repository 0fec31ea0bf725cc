// Stand-in for Play Games v1's AnnotatedData: the stand-in's data is always fresh.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T mData;

    AnnotatedData(T data) {
        mData = data;
    }

    public T get() { return mData; }
}
