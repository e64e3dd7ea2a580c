/*
 * Waits the given milliseconds on a background thread, then starts mDest from the source activity
 * and finishes that activity. The activity is held weakly, so if it has been collected by then,
 * nothing is started and only a debug line is logged.
 */
package it.valsavik.ambrogiolibrarytest.appresources

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.util.Log
import java.lang.ref.WeakReference

class ActivitySleepTask(private val mMilliseconds: Long,
                        src: Activity,
                        internal var mDest: Class<*>) : AsyncTask<Any, Any, Any>() {

    internal var mSrc: WeakReference<Activity> = WeakReference(src)


    override fun doInBackground(vararg objects: Any): Any? {
        try {
            Thread.sleep(mMilliseconds)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }


        return null
    }

    override fun onPostExecute(o: Any?) {
        super.onPostExecute(o)
        val activity = mSrc.get()
        if (activity != null) {
            activity.run {
                startActivity(Intent(this, mDest))
                finish()
            }
        } else {
            Log.d("SLEEPTASK", " null ")
        }
    }

}
