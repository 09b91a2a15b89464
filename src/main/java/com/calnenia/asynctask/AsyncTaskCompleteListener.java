/*
 * Declares a callback that receives one finished result of type T.
 */
package com.calnenia.asynctask;

public interface AsyncTaskCompleteListener<T>{
    abstract void onAsyncTaskComplete (T result);
}
