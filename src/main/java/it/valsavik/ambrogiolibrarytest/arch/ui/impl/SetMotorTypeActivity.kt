/*
 * Shows and changes the motor type of a robot's left and right wheels over a Bluetooth link whose
 * address comes from the launching intent or, after recreation, from the saved state. The view
 * model connects in onStart and disconnects in onStop. Its live data drives the screen: command
 * and connection statuses go to the presenter, and each wheel's current motor sets its label and
 * selector position. User choices in either selector are sent back to the view model as write
 * requests.
 */
@file:JvmName("SetMotorTypeActivityKt")

package it.valsavik.ambrogiolibrarytest.arch.ui.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import it.valsavik.ambrogiolibrary.robots.MotorRepository
import it.valsavik.ambrogiolibrarytest.AmbrogioServiceApplication
import it.valsavik.ambrogiolibrarytest.R
import it.valsavik.ambrogiolibrarytest.arch.repo.EventsRepository
import it.valsavik.ambrogiolibrarytest.arch.repo.GarageRepository
import it.valsavik.ambrogiolibrarytest.arch.ui.base.BindingActivity
import it.valsavik.ambrogiolibrarytest.arch.viewmodel.MotorViewModelFactory
import it.valsavik.ambrogiolibrarytest.arch.viewmodel.SetMotorTypeViewModel
import it.valsavik.ambrogiolibrarytest.arch.viewmodel.SetMotorTypeViewModel.CommandStatus
import it.valsavik.ambrogiolibrarytest.databinding.Am4000MotorSetupLayoutBinding
import org.koin.android.ext.android.get

class SetMotorTypeActivity : BindingActivity<Am4000MotorSetupLayoutBinding>() {

    /**
     * Null when neither the intent nor the saved state carried an address; then onStart makes no
     * connection and the reconnect button does nothing.
     */
    protected var mBtAddress: String? = null

    /**
     * One instance, shared by the view model factory and both adapters, so all of them read the
     * same motor list.
     */
    protected val motorRepository: MotorRepository by lazy { MotorRepository() }
    protected val eventRepository: EventsRepository = get()

    /**
     * Each flag is set by the first selection callback of its selector and never reset, so only
     * later selections turn into writes.
     */
    var leftToUpdate = false
    var rightToUpdate = false

    companion object {
        /**
         * Key used both for the intent extra and for the saved instance state bundle.
         */
        const val BtAddress = "_BtAddress_"

        /**
         * A null address is still passed through; onCreate then shows the invalid address toast.
         */
        fun startActivity(context: Context, btAddress: String?) {
            val intent = Intent(context, SetMotorTypeActivity::class.java).apply {
                putExtra(BtAddress, btAddress)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The provider returns the same view model for this activity across configuration changes; the
     * cast throws if the application is not an AmbrogioServiceApplication.
     */
    protected val viewModel: SetMotorTypeViewModel by lazy {
        ViewModelProvider(this,
            MotorViewModelFactory(
                this@SetMotorTypeActivity.application as AmbrogioServiceApplication,
                get<GarageRepository>(),
                motorRepository,
                eventRepository)
        )[SetMotorTypeViewModel::class.java]
    }

    /**
     * Left and right selectors get separate adapter instances built from the same motor type list.
     */
    protected val leftWheelAdapter by lazy {
        WheelsAdapter(this, R.layout.motor_list_item, motorRepository, motorRepository.wheel_motortypes)
    }


    protected val rightWheelAdapter by lazy {
        WheelsAdapter(this, R.layout.motor_list_item, motorRepository, motorRepository.wheel_motortypes)
    }

    /**
     * Lazy because it needs the binding, which is only ready after onCreate has run.
     */
    val presenter:SetMotorCodePresenter by lazy {
        SetMotorCodePresenter(this, binding)
    }

    override fun getLayoutResId() = R.layout.am4000_motor_setup_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the saved bundle wins over the original intent.
        mBtAddress = if (savedInstanceState == null) {
            intent.getStringExtra(BtAddress)
        } else {
            savedInstanceState.getString(BtAddress)
        }

        // Only warns; the screen stays open but never connects.
        if (mBtAddress == null) toast(R.string.invalid_bt_address)

        setupToolbar()

        setupMotorsFields()

        setupButtons()

        viewModel.commandStatus.observe(this) { status ->
            updateUi(status)
        }

        viewModel.connectionStatus.observe(this) { status ->
            updateConnectionUi(status)
        }

        // Null values are skipped. If the motor code is not in the adapter, findItemPosition gives
        // a negative index, the label still shows the name, and the selector is disabled instead
        // of selected.
        viewModel.leftWheelMotor.observe(this) { motorType ->
            motorType ?: return@observe
            binding.leftMotorType.text = motorType.name
            leftWheelAdapter.findItemPosition(motorType.motorCode).let{ position ->
                if(position < 0) {
                    binding.leftWheel.isEnabled = false
                }else {
                    binding.leftWheel.isEnabled = true
                    binding.leftWheel.setSelection(position, true)
                }
            }

        }

        viewModel.rightWheelMotor.observe(this) { motorType ->
            motorType ?: return@observe
            binding.rightMotorType.text = motorType.name
            rightWheelAdapter.findItemPosition(motorType.motorCode).let{ position ->
                if(position < 0) {
                    binding.rightWheel.isEnabled = false
                }else {
                    binding.rightWheel.isEnabled = true
                    binding.rightWheel.setSelection(position, true)
                }
            }
        }

    }

    fun setupToolbar() {
        setSupportActionBar(binding.toolbar)

        supportActionBar?.apply {
            setDisplayShowTitleEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.motor_code_setup)
        }
    }

    fun setupMotorsFields() {
        binding.leftWheel.adapter = leftWheelAdapter
        binding.leftWheel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            // Items are expected to be Pair values whose first component is the motor code;
            // anything else fails the safe cast and nothing is written.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The first selection comes from setting the adapter, not from the user
                if(!leftToUpdate)  {
                    leftToUpdate = true
                    return
                }
                (parent?.getItemAtPosition(position) as? Pair<Int,String>)?.let { (motorCode,_) ->
                    viewModel.writeLeftWheelMotor(motorCode)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.rightWheel.adapter = rightWheelAdapter
        binding.rightWheel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            // Same handling as the left selector, writing through writeRightWheelMotor.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The first selection comes from setting the adapter, not from the user
                if(!rightToUpdate) {
                    rightToUpdate = true
                    return
                }
                (parent?.getItemAtPosition(position) as? Pair<Int,String>)?.let { (motorCode,_) ->
                    viewModel.writeRightWheelMotor(motorCode)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    fun setupButtons() {
        // Retries with the address already held; the view model decides how to handle a live
        // connection.
        binding.reconnectBtn.setOnClickListener {
            mBtAddress?.let { viewModel.connectWith(it) }
        }
    }

    /**
     * The up arrow behaves like back. True is returned for every item, even those passed to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            else -> super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets onCreate recover the address from the bundle after recreation.
        outState.putString(BtAddress, mBtAddress)
    }

    override fun onStart() {
        super.onStart()
        mBtAddress?.let{ btAddress ->
            viewModel.connectWith(btAddress)
        }
    }

    override fun onStop() {
        // Disconnecting before super keeps the link tied to the visible period that onStart
        // opened.
        viewModel.disconnectClient()
        super.onStop()
    }

    /**
     * Null and any status other than the three handled ones leave the presenter untouched.
     */
    fun updateUi(status: CommandStatus?) {
        status ?: return

        when (status) {
            CommandStatus.ERROR -> {
                presenter.error()
            }
            CommandStatus.PROCESSING -> {
                presenter.processing()
            }
            CommandStatus.SUCCESS -> {
                presenter.success()
            }
            else->return

        }

    }

    /**
     * Code 2 maps to connected, 0 and 3 to disconnected, -1 to error and 1 to connecting; null or
     * any other value changes nothing.
     */
    fun updateConnectionUi(code: Int?) {
        when (code) {
            2 -> {
                presenter.connected()
            }
            0,
            3->{
                presenter.disconnected()
            }
            -1->{
                presenter.connectionError()
            }
            1->{
                presenter.connecting()
            }
        }
    }

}

/**
 * Short-duration toast helpers for any Activity, taking either a string resource or literal text.
 */
fun Activity.toast(resId: Int) = Toast.makeText(this, this.getString(resId), Toast.LENGTH_SHORT).show()
fun Activity.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
