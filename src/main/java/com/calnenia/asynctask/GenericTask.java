/*
 * Runs a Closure's process() on a background thread, then passes its return value to the same
 * closure's result() on the UI thread.
 */
package com.calnenia.asynctask;

import android.os.AsyncTask;

import com.calnenia.interfaces.Closure;

public class GenericTask extends AsyncTask<Closure, Integer, Object> {

    private static final String TAG = "GenericTask";

    private Closure closure;

    @Override
    protected Object doInBackground(Closure... params) {
        // The closure is kept in a field so onPostExecute can hand the result back to it. Only the
        // first parameter is used.
        closure = params[0];
        return closure.process();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {}

    @Override
    protected void onPostExecute(Object obj) {
        closure.result(obj);
    }

}
