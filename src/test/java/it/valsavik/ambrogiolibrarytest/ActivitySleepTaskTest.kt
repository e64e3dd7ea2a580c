/*
 * Checks that ActivitySleepTask waits out its delay before acting. Right after execute, nothing
 * has been started and the source is not finishing. Once the task completes, the source has
 * started SetGoalActivity and is finishing.
 */
package it.valsavik.ambrogiolibrarytest

import android.app.Activity
import it.valsavik.ambrogiolibrarytest.appresources.ActivitySleepTask
import it.valsavik.ambrogiolibrarytest.arch.ui.impl.SetGoalActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ActivitySleepTaskTest : AppTestBase() {

    @Test
    fun startsTheDestinationAndFinishesTheSourceAfterTheDelay() {
        val src = Robolectric.buildActivity(Activity::class.java).setup().get()
        val started = System.nanoTime()
        // The elapsed-time check below treats 300 as milliseconds.
        val task = ActivitySleepTask(300, src, SetGoalActivity::class.java).execute()
        assertNull(shadowOf(src).nextStartedActivity)
        assertFalse(src.isFinishing)

        task.get(5, TimeUnit.SECONDS)
        // get only waits for the task, so the main looper is drained before the start and finish
        // are checked.
        idle()
        assertTrue(System.nanoTime() - started >= TimeUnit.MILLISECONDS.toNanos(300))
        assertEquals(SetGoalActivity::class.java.name, shadowOf(src).nextStartedActivity.component!!.className)
        assertTrue(src.isFinishing)
    }
}
