/*
 * Abstract AsyncTask base whose onPostExecute only calls the superclass.
 */
package app.dict;

import android.os.AsyncTask;

abstract public class ListTaskBase extends AsyncTask {


    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

    }
}
