/*
 * Lets the user pick, for a Bluetooth-connected device, whether the goal position is set
 * automatically and whether GPS return is on, then sends that choice through
 * SetGoalOnExitViewModel. onCreate takes the address and program id from saved state or the
 * launching intent. Only when both are present does it set up the toolbar, listeners and
 * observers, and then ask the view model to connect. Three LiveData streams (position, command and
 * connection status) switch the progress view against the button row and open dialogs. Most dialog
 * buttons close the screen, while retry buttons call back into the view model.
 */
package it.valsavik.ambrogiolibrarytest.arch.ui.impl

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import it.valsavik.ambrogiolibrary.ktx.PositionStatus
import it.valsavik.ambrogiolibrary.programmers.ProgramID
import it.valsavik.ambrogiolibrarytest.AmbrogioServiceApplication
import it.valsavik.ambrogiolibrarytest.R
import it.valsavik.ambrogiolibrarytest.arch.viewmodel.SetGoalOnExitViewModel
import it.valsavik.ambrogiolibrarytest.arch.viewmodel.SetGoalViewModelFactory
import it.valsavik.ambrogiolibrarytest.databinding.GpsReturnDialogBinding
import it.valsavik.ambrogiolibrarytest.databinding.GpsReturnLayoutBinding

class SetGoalActivity : AppCompatActivity() {



    /**
     * Built on first access from a factory over the application, which must be an
     * AmbrogioServiceApplication or the cast throws. When onCreate finishes early, onDestroy is
     * the first to touch it, so it is created just to be disconnected.
     */
    val viewModel: SetGoalOnExitViewModel by lazy {
        val app: AmbrogioServiceApplication = this.application as AmbrogioServiceApplication
        val factory = SetGoalViewModelFactory(app)
        ViewModelProvider(this, factory).get(SetGoalOnExitViewModel::class.java)
    }

    companion object {
        const val BTADDRESS = "_btAddress_"
        const val PROGRAMID = "_programId_"

        /**
         * With the default program id of 1000, onCreate closes the screen at once, so callers must
         * pass a real id. An empty address is not null and passes that check.
         */
        fun startActivity(context: Context, btAddress: String = "", programId: Int = 1000) {
            val intent = Intent(context, SetGoalActivity::class.java)
            intent.putExtra(BTADDRESS, btAddress)
            intent.putExtra(PROGRAMID, programId)
            context.startActivity(intent)
        }
    }

    var mBtAddress: String? = null
    /**
     * 1000 marks that no program id was supplied; onCreate treats it as missing.
     */
    var mProgramId: Int = 1000

    private lateinit var binding: GpsReturnLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.gps_return_layout)

        // Saved state wins over the intent, so the values survive recreation. onSaveInstanceState
        // always writes both keys.
        if (savedInstanceState != null) {
            mBtAddress = savedInstanceState.getString(BTADDRESS)
            mProgramId = savedInstanceState.getInt(PROGRAMID)
        } else {
            mBtAddress = intent.getStringExtra(BTADDRESS)
            mProgramId = intent.getIntExtra(PROGRAMID, 1000)
        }

        // For example, launching with only an address leaves the id at 1000, so the screen closes
        // before any connection is attempted.
        if (mBtAddress == null || mProgramId == 1000) {
            finish()
        } else {
            setupToolbar()
            setupView()
            subscribe()
            connect()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(BTADDRESS, mBtAddress)
        outState.putInt(PROGRAMID, mProgramId)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.disconnectClient()
    }

    fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle(R.string.set_target_position)
        }
    }

    fun setupView() {
        // Reads both switches at click time. The outcome arrives later through commandStatus.
        binding.saveBtn.setOnClickListener {
            val goal = binding.goalAuto.isChecked
            val gpsReturn = binding.gpsReturn.isChecked
            viewModel.setGoalPosition(goal, gpsReturn)
        }

        binding.resetMapBtn.setOnClickListener {
            viewModel.resetGpsMap()
        }

        // Only unchecking opens the info dialog. The listener also fires when setupFlags changes
        // the switch from code.
        binding.goalAuto.setOnCheckedChangeListener { _, b ->
            if (!b)
                showInfo()
        }

        binding.gpsReturnHelp.text = getString(R.string.gps_return_help)
        binding.goalAutoHelp.text = getString(R.string.goal_auto_help)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // This return leaves the whole method with true, so the else branch is never
                // reached for the home button.
                this.onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The !! relies on onCreate having already rejected a null address.
     */
    fun connect() {
        viewModel.connectWith(mBtAddress!!)
    }

    /**
     * Hides the buttons while work is pending; done() restores them.
     */
    private fun processing() {
        binding.progressGpr.visibility = View.VISIBLE
        binding.buttonsGpr.visibility = View.GONE
    }

    private fun done() {
        binding.progressGpr.visibility = View.GONE
        binding.buttonsGpr.visibility = View.VISIBLE
    }

    private fun commandDone() {
        done()
        showDialog(getString(R.string.congratulations))
    }

    fun subscribe() {
        viewModel.positionStatus.observe(this) {
            updateUi(it)
        }

        viewModel.commandStatus.observe(this) {
            updateCommandUi(it)
        }

        viewModel.connectionStatus.observe(this) {
            updateConnectionUi(it)
        }
    }

    /**
     * Both MAP_NOT_INITIALIZES and POSITION_NOT_SETTLED lead to the same not-settled screen.
     */
    fun updateUi(status: PositionStatus) {
        when (status) {
            PositionStatus.UNKNOWN -> loading()
            PositionStatus.POSITION_SETTLED -> settled()
            PositionStatus.MAP_NOT_INITIALIZES -> notSettled()
            PositionStatus.POSITION_NOT_SETTLED -> notSettled()
            PositionStatus.NOT_SUPPORTED -> notSupported()
        }
    }

    fun updateCommandUi(status: SetGoalOnExitViewModel.CommandStatus) {
        when (status) {
            SetGoalOnExitViewModel.CommandStatus.SUCCESS -> commandDone()
            SetGoalOnExitViewModel.CommandStatus.PROCESSING -> processing()
            SetGoalOnExitViewModel.CommandStatus.ERROR -> commandError()
        }
    }

    /**
     * Codes: 2 connected, 1 connecting, 0 only a toast, -1 a retry dialog, and 3 and -2 a dialog
     * whose OK closes the screen. Any other value is ignored.
     */
    fun updateConnectionUi(status: Int) {
        when (status) {
            2 -> connected()
            1 -> connecting()
            0 -> toast(R.string.device_disconnected)
            -1 -> connectionError()
            3 -> showDialog(getString(R.string.device_disconnected))
            -2 -> showDialog(getString(R.string.invalid_bt_address))
        }
    }

    fun setupFlags() {
        binding.gpsReturn.isChecked = viewModel.gpsReturn
        // Unchecking goalAuto here shows the info through its change listener already.
        val wasChecked = binding.goalAuto.isChecked
        binding.goalAuto.isChecked = viewModel.goalAuto

        // If the switch was already unchecked and the view model also says false, no change event
        // fires, so the info is shown here. If it was checked, the listener has already shown it
        // and this test is false.
        if(!viewModel.goalAuto && !wasChecked)
            showInfo()
    }

    fun showInfo() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        val dialogBinding = GpsReturnDialogBinding.inflate(LayoutInflater.from(this), null)

        // The program id is narrowed to a byte to test membership in ROBOT_4_0_ids, which picks
        // the image.
        if(ProgramID.contain(ProgramID.ROBOT_4_0_ids, mProgramId.toByte())) {
            dialogBinding.image.setImageResource(R.drawable.gps_return_40)
        }else{
            dialogBinding.image.setImageResource(R.drawable.ic_gps_return)
        }

        alertDialogBuilder.setView(dialogBinding.root)
            .setTitle(R.string.general_information)


        val dialog = alertDialogBuilder.create()
        // The builder adds no buttons, so the layout's own OK button is the way to dismiss the
        // dialog.
        dialogBinding.okBtn.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    fun loading() {
        processing()
        binding.currentStatus.text = getString(R.string.unknown)
    }

    /**
     * Position status arrives after connecting, so this is where the switches are synced from the
     * view model.
     */
    fun settled() {
        done()
        setupFlags()
        binding.currentStatus.text = getString(R.string.settled)
    }

    fun notSettled() {
        done()
        setupFlags()
        binding.currentStatus.text = getString(R.string.not_settled)
    }

    fun notSupported() {
        done()
        // Not cancelable, so the user must press OK, and that closes the screen.
        showDialog(getString(R.string.function_not_supported_message), false)
    }

    fun connecting() {
        processing()
    }

    fun connected() {
        toast(R.string.connected)
        done()
    }

    /**
     * Retry asks the view model to reconnect; Cancel closes the screen.
     */
    fun connectionError() {
        showRetryDialog(
            getString(R.string.cannot_comunicate_with_device),
            { d, _ ->
                d.dismiss()
                viewModel.retryConnection()
            })
    }

    fun deviceDisconnected() {
        showRetryDialog(
            getString(R.string.device_disconnected) + " " + getString(R.string.want_to_retry),
            { d, _ ->
                d.dismiss()
                viewModel.retryConnection()
            })
    }

    fun commandError() {
        showRetryDialog(
            getString(R.string.goal_auto_fail) + " " + getString(R.string.want_to_retry),
            { d, _ ->
                d.dismiss()
                // Resends the switch states as they are when Retry is pressed, not as they were on
                // the first attempt.
                val goal = binding.goalAuto.isChecked
                val gpsReturn = binding.gpsReturn.isChecked
                viewModel.setGoalPosition(goal, gpsReturn)
            })
    }

    /**
     * The negative button always closes the activity, not just the dialog.
     */
    fun showRetryDialog(message: String, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
            .setTitle(R.string.attention)
            .setMessage(message)
            .setPositiveButton(R.string.retry, listener)
            .setNegativeButton(android.R.string.cancel) { d, _ -> d.dismiss(); finish(); }
            .show()
    }

    /**
     * Its only button closes the activity. This includes the success dialog from commandDone, so a
     * successful save ends the screen. Passing false blocks dismissal by back press or an outside
     * tap.
     */
    fun showDialog(message: String, cancelable: Boolean = true) {
        AlertDialog.Builder(this)
            .setTitle(R.string.attention)
            .setMessage(message)
            .setNegativeButton(android.R.string.ok) { d, _ -> d.dismiss(); finish(); }
            .setCancelable(cancelable)
            .show()
    }
}
