@file:JvmName("SetMotorTypeActivityKt")

package it.valsavik.ambrogiolibrarytest.arch.ui.impl

import android.app.Activity
import android.widget.Toast

/**
 * Both helpers show a short toast; this one resolves the string resource first.
 */
fun Activity.toast(resId: Int) = Toast.makeText(this, this.getString(resId), Toast.LENGTH_SHORT).show()
fun Activity.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
