/*
 * Binding classes for five layouts. Each takes an inflated root and finds its views by id once, in
 * the constructor, so later reads do no search. The companion inflate helpers build the dialog and
 * tag-info bindings straight from a LayoutInflater.
 */
package it.valsavik.ambrogiolibrarytest.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import it.valsavik.ambrogiolibrarytest.R

// The binding classes of the layouts, each holding the views the code uses, named from their ids.

class AppBarMain2Binding(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
}

class GpsReturnLayoutBinding(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val currentStatus: TextView = root.findViewById(R.id.current_status)
    val goalAuto: CheckBox = root.findViewById(R.id.goal_auto)
    val goalAutoHelp: TextView = root.findViewById(R.id.goal_auto_help)
    val gpsReturn: CheckBox = root.findViewById(R.id.gps_return)
    val gpsReturnHelp: TextView = root.findViewById(R.id.gps_return_help)
    val progressGpr: ProgressBar = root.findViewById(R.id.progress_gpr)
    val buttonsGpr: LinearLayout = root.findViewById(R.id.buttons_gpr)
    val saveBtn: Button = root.findViewById(R.id.save_btn)
    val resetMapBtn: Button = root.findViewById(R.id.reset_map_btn)
}

class GpsReturnDialogBinding(root: View) : ViewDataBinding(root) {
    val image: ImageView = root.findViewById(R.id.image)
    val okBtn: Button = root.findViewById(R.id.ok_btn)

    companion object {
        // JvmStatic exposes inflate to Java as a static method. The root is not attached to
        // parent, which only supplies layout parameters, so the caller adds the view itself.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            GpsReturnDialogBinding(inflater.inflate(R.layout.gps_return_dialog, parent, false))
    }
}

/**
 * SetMotorCodePresenter drives statusText, progress, both wheel spinners and reconnectBtn; it
 * leaves the motor type text views alone.
 */
class Am4000MotorSetupLayoutBinding(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val statusText: TextView = root.findViewById(R.id.status_text)
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val leftMotorType: TextView = root.findViewById(R.id.left_motor_type)
    val leftWheel: Spinner = root.findViewById(R.id.left_wheel)
    val rightMotorType: TextView = root.findViewById(R.id.right_motor_type)
    val rightWheel: Spinner = root.findViewById(R.id.right_wheel)
    val reconnectBtn: Button = root.findViewById(R.id.reconnect_btn)
}

/**
 * AmicoTest expects noResult to be GONE when the device reports friends and VISIBLE when it
 * reports none.
 */
class AmicoInfoLayoutBinding(root: View) : ViewDataBinding(root) {
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val result: View = root.findViewById(R.id.result)
    val list: RecyclerView = root.findViewById(R.id.list)
    val noResult: TextView = root.findViewById(R.id.no_result)

    companion object {
        // Unlike the dialog helper, this passes attachToParent through. When true, inflate returns
        // the parent instead of the layout root, and the view lookups then search the parent.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            AmicoInfoLayoutBinding(inflater.inflate(R.layout.amico_info_layout, parent, attachToParent))
    }
}
