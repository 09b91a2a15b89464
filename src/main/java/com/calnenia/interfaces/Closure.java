package com.calnenia.interfaces;

/**
 * Work for GenericTask: process runs in the background, result receives its value on the UI thread.
 */
public interface Closure<T> {
    T process();

    void result(T value);
}
