/*
 * Opens one screen of the app in Robolectric against SimulatedRobot devices. It then prints the
 * visible texts, the latest toast and any dialog still showing, and saves PNG screenshots of the
 * window and the dialog. run() reads its choices from system properties, declares BLE support,
 * inserts the address into the robots table and launches the chosen screen. Simulated devices are
 * shared per address, so amico() fills every tag's friends list before MainAmicoActivity starts.
 */
package it.valsavik.ambrogiolibrarytest

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.provider.FirebaseInitProvider
import com.zcsgroup.idealab.commons.definitions.protocols.am4000.robot4000.v3.protocols.v4.Backend
import it.valsavik.ambrogiolibrary.bluetooth.SimulatedRobot
import it.valsavik.ambrogiolibrary.database.AmbrogioDbHelper
import it.valsavik.ambrogiolibrarytest.amico.AmicoSyslogViewModel
import it.valsavik.ambrogiolibrarytest.amico.MainAmicoActivity
import it.valsavik.ambrogiolibrarytest.arch.ui.impl.SetGoalActivity
import it.valsavik.ambrogiolibrarytest.arch.ui.impl.SetMotorTypeActivity
import it.valsavik.ambrogiolibrarytest.arch.viewmodel.SetGoalOnExitViewModel
import it.valsavik.ambrogiolibrarytest.arch.viewmodel.SetMotorTypeViewModel
import java.io.File
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Starts one activity as a user would open it, prints what it shows and saves a screenshot under
 * target/. Not a test: run it through the README's start command.
 *   -Dactivity=MainAmicoActivity (default) -Dtags=Amico3,Amico7 [-Dtap=N]: the radio sees those
 *     advertisers; each Amico device has logged the others as friends; N taps the Nth tag.
 *   -Dactivity=SetMotorTypeActivity -Daddress=A [-Dpick=N]: N picks the Nth left motor type.
 *   -Dactivity=SetGoalActivity -Daddress=A [-DprogramId=40]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launch : AppTestBase() {

    /**
     * An empty property counts as unset, so -Daddress= falls back to the default just like a
     * missing property.
     */
    private fun arg(name: String) = System.getProperty(name)?.takeIf { it.isNotEmpty() }

    @Test
    fun run() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        // Makes PackageManager report FEATURE_BLUETOOTH_LE for the app.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        bluetoothOn()
        val address = arg("address") ?: "00:11:22:33:44:55"
        // A second insert of the same address would throw, because bt_address is UNIQUE.
        AmbrogioDbHelper.getInstance().writableDatabase.execSQL("INSERT INTO robots (bt_address) VALUES (?)", arrayOf(address))
        val activity: Activity = when (arg("activity") ?: "MainAmicoActivity") {
            "SetMotorTypeActivity" -> launch(SetMotorTypeActivity::class.java) {
                // Passes the raw property, not the defaulted address. Without -Daddress this
                // screen gets null, even though the row above was inserted.
                SetMotorTypeActivity.startActivity(it, arg("address"))
            }.get().apply {
                settle<SetMotorTypeViewModel>(this)
                // -Dpick=N selects spinner position N (zero-based) without animation, then the
                // screen settles again.
                arg("pick")?.let { binding.leftWheel.setSelection(it.toInt(), false); idle(); settle<SetMotorTypeViewModel>(this) }
            }
            "SetGoalActivity" -> launch(SetGoalActivity::class.java) {
                SetGoalActivity.startActivity(it, address, arg("programId")?.toInt() ?: 40)
            }.get().also { settle<SetGoalOnExitViewModel>(it) }
            else -> amico()
        }
        idle()
        // isFinishing marks a screen that closed itself, as SetGoalActivity does for programId
        // 1000 in its tests.
        println("== ${activity.javaClass.simpleName}${if (activity.isFinishing) " (finishing)" else ""}")
        printTexts(activity.window.decorView)
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        // ShadowDialog keeps the last dialog even after it is dismissed, so only a dialog still
        // showing is printed and saved.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        dialog?.window?.decorView?.let { println("dialog:"); printTexts(it) }
        save(activity.window.decorView, "target/${activity.javaClass.simpleName}.png")
        dialog?.window?.decorView?.let { save(it, "target/${activity.javaClass.simpleName}-dialog.png") }
    }

    private fun amico(): MainAmicoActivity {
        // Addresses follow list position in hex: Amico3,Amico7 become 00:11:22:33:47:00 and
        // 00:11:22:33:47:01.
        val tags = (arg("tags") ?: "Amico3,Amico7").split(",").mapIndexed { i, name -> name to "00:11:22:33:47:%02X".format(i) }
        // Each Amico device gets every other Amico device as a friend. The friend's number is its
        // name after "Amico" (0 if that is not a number), dated 86400 × 9000 = 777600000 robot
        // seconds. Tags that do not start with Amico neither log friends nor are logged. The
        // friends list is appended to, not replaced.
        tags.filter { it.first.startsWith("Amico") }.forEach { (_, address) ->
            SimulatedRobot.at(address).friends += tags.filter { it.first.startsWith("Amico") && it.second != address }
                .map { (name, friend) -> Backend.Friend(friend, name.removePrefix("Amico").toIntOrNull() ?: 0, 86400L * 9000) }
        }
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val activity = Robolectric.buildActivity(MainAmicoActivity::class.java, intent).setup().get()
        idle()
        advertise(*tags.toTypedArray())
        arg("tap")?.let {
            // tap is a zero-based adapter position; !! throws when no view holder is bound there,
            // as happens past the end of the list.
            activity.findViewById<RecyclerView>(R.id.tags).findViewHolderForAdapterPosition(it.toInt())!!.itemView.performClick()
            settle<AmicoSyslogViewModel>(activity)
        }
        return activity
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    private fun save(view: View, path: String) {
        // Uses the laid-out size, and createBitmap throws on a width or height of 0. The class's
        // native graphics mode makes draw produce real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $path")
    }
}
