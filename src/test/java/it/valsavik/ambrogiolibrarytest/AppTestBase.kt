package it.valsavik.ambrogiolibrarytest

import android.bluetooth.BluetoothManager
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Robolectric starts the application from the manifest for each test; Koin's global context is stopped after it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app: AmbrogioServiceApplication get() = RuntimeEnvironment.getApplication() as AmbrogioServiceApplication

    fun bluetoothOn() {
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
    }

    fun idle() = ShadowLooper.idleMainLooper()

    @After
    fun stopApp() {
        stopKoin()
    }
}
