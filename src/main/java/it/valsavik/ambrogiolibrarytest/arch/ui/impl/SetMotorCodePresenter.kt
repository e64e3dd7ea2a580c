/*
 * Maps each stage of talking to the robot onto the motor setup screen. Every public call goes
 * through show, which sets the status text, the progress bar's visibility, whether both wheel
 * spinners take input and whether reconnect is offered. Only connecting and processing show
 * progress.
 */
package it.valsavik.ambrogiolibrarytest.arch.ui.impl

import android.app.Activity
import android.view.View
import it.valsavik.ambrogiolibrarytest.R
import it.valsavik.ambrogiolibrarytest.databinding.Am4000MotorSetupLayoutBinding

/** Shows the connection and command states of the motor type screen. */
class SetMotorCodePresenter(private val activity: Activity, private val binding: Am4000MotorSetupLayoutBinding) {

    fun connecting() = show(R.string.connecting, busy = true, wheels = false, reconnect = false)

    fun connected() = show(R.string.connected, busy = false, wheels = true, reconnect = false)

    fun disconnected() = show(R.string.device_disconnected, busy = false, wheels = false, reconnect = true)

    fun connectionError() = show(R.string.cannot_comunicate_with_device, busy = false, wheels = false, reconnect = true)

    fun processing() = show(R.string.processing, busy = true, wheels = false, reconnect = false)

    fun success() = show(R.string.motor_code_saved, busy = false, wheels = true, reconnect = false)

    /**
     * Unlike the connection failures, a failed save keeps the wheels editable while also offering
     * reconnect.
     */
    fun error() = show(R.string.motor_code_error, busy = false, wheels = true, reconnect = true)

    /**
     * Each call sets all four parts, so no stage inherits a view state from the one before; GONE
     * also frees the space of hidden views.
     */
    private fun show(text: Int, busy: Boolean, wheels: Boolean, reconnect: Boolean) {
        binding.statusText.text = activity.getString(text)
        binding.progress.visibility = if (busy) View.VISIBLE else View.GONE
        binding.leftWheel.isEnabled = wheels
        binding.rightWheel.isEnabled = wheels
        binding.reconnectBtn.visibility = if (reconnect) View.VISIBLE else View.GONE
    }
}
