/*
 * androidx asks a generated mapper; this stub instead calls the binding class's View constructor
 * reflectively.
 */
package androidx.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * Stand-in for the data binding runtime, which no registry here serves. A layout's binding class
 * is found by the layout's name, as the generator names it: gps_return_layout gives
 * <package>.databinding.GpsReturnLayoutBinding, made from the layout's root view.
 */
object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val name = activity.resources.getResourceEntryName(layoutId).split('_')
            .joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        @Suppress("UNCHECKED_CAST")
        return Class.forName("${activity.packageName}.databinding.${name}Binding")
            .getConstructor(View::class.java).newInstance(root) as T
    }
}
