/*
 * Shared Robolectric base with helpers to switch Bluetooth on, drain the main looper, launch
 * activities the way the app does, wait for view-model coroutines and feed scan results.
 */
package it.valsavik.ambrogiolibrarytest

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.job
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/** Robolectric starts the application from the manifest for each test; Koin's global context is stopped after it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app: AmbrogioServiceApplication get() = RuntimeEnvironment.getApplication() as AmbrogioServiceApplication

    fun bluetoothOn() {
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
    }

    /**
     * Runs the tasks due within the next 100 ms of looper time, moving the clock forward that far.
     */
    fun idle() = ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

    /** Calls start from another activity, as the app's screens do, and brings up the activity it started. */
    fun <T : Activity> launch(type: Class<T>, start: (Context) -> Unit): ActivityController<T> {
        // The source is built but never created; it only records the intent that start passes to
        // startActivity.
        val from = Robolectric.buildActivity(Activity::class.java).get()
        start(from)
        return Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().also { idle() }
    }

    /** Runs the main looper until the commands that the activity's view model sends in the background are done. */
    inline fun <reified T : ViewModel> settle(activity: ComponentActivity) {
        // ViewModelProvider on the activity returns the instance the screen already uses, so this
        // is the job of that instance's viewModelScope.
        val job = ViewModelProvider(activity)[T::class.java].viewModelScope.coroutineContext.job
        val until = System.currentTimeMillis() + 10000
        // Polls for at most 10 s while any child coroutine is active. IO work runs on real
        // threads, so the main looper is drained and the thread sleeps 5 ms between checks to let
        // posted results arrive.
        while (job.children.any { it.isActive } && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        idle()
    }

    /** The radio sees each (name, address) advertiser once, in turn, at rssi -40, -41, … */
    fun advertise(vararg advertisers: Pair<String, String>) {
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        // single() throws unless exactly one scan callback is registered, so a scan must be
        // running.
        val callback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        advertisers.forEachIndexed { i, (name, address) ->
            val device = adapter.getRemoteDevice(address)
            shadowOf(device).setName(name)
            // Four advertisers, for example, are seen at -40 to -43.
            callback.onScanResult(1, ScanResult(device, null, -40 - i, 0))
        }
        idle()
    }

    @After
    fun stopApp() {
        stopKoin()
    }
}
