/*
 * Hosts the Amico finder screen. onCreate closes the activity when the device lacks Bluetooth LE;
 * otherwise it sets up the toolbar and places AmicoFinderFragment in the body container. The
 * Bluetooth adapter and the AmicoViewModel are both created lazily on first use. The view model's
 * factory receives a new AmicoBleScanner wrapping that adapter, and ViewModelProvider keeps the
 * view model across configuration changes.
 */
package it.valsavik.ambrogiolibrarytest.amico

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import it.valsavik.ambrogiolibrarytest.R
import it.valsavik.ambrogiolibrarytest.databinding.AppBarMain2Binding
import java.util.GregorianCalendar

class MainAmicoActivity : AppCompatActivity() {
    private lateinit var viewBinding : AppBarMain2Binding

    /**
     * LazyThreadSafetyMode.NONE skips locking, so this property must only be read from one thread,
     * here the main thread.
     */
    private val mBluetoothAdapter: BluetoothAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val bluetoothManager =
            getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }

    val viewModel : AmicoViewModel by lazy {
        // The factory and scanner are built on first access to viewModel; after recreation
        // ViewModelProvider returns the existing view model, and the factory is not asked to
        // create one.
        val factory = AmicoViewModelFactory(AmicoBleScanner(mBluetoothAdapter))

        ViewModelProvider(this, factory)
            .get(AmicoViewModel::class.java)
    }

    private fun PackageManager.missingSystemFeature(name: String): Boolean = !hasSystemFeature(name)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = DataBindingUtil.setContentView(this, R.layout.app_bar_main2)

        // Check if bluetooth low energy is supported
        if (packageManager.missingSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show()
            finish()
            // The return is needed because finish() does not end this method, and the rest of
            // onCreate must not run.
            return
        }

        setupToolbar()
        setupMainFragment()

        viewModel.findStatus.observe(this, {

        })
    }

    /** Sets up the main ToolBar. */
    fun setupToolbar() {
        //set support action bar
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else ->
                return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Setups the main fragment inside the application.
     */
    fun setupMainFragment() {
        // The tag check stops a recreated activity, whose fragment manager restores the fragment,
        // from adding a second copy.
        if(supportFragmentManager.findFragmentByTag("_PleaseWaitFragment_") == null) {
            supportFragmentManager.beginTransaction().replace(
                R.id.body,
                AmicoFinderFragment.newInstance(),
                "_PleaseWaitFragment_"
            ).commit()
        }
    }

    /** @return timestamp in seconds from 2000/01/01 */
    fun now(): Long {
        val cdtCal = GregorianCalendar(2000, 0, 1, 0, 0, 0)
        // Difference of two local-time calendars in whole seconds; for example, 1 January 2000 at
        // 00:01:00 local time gives 60.
        return (GregorianCalendar().timeInMillis - cdtCal.timeInMillis) / 1000
    }
}
