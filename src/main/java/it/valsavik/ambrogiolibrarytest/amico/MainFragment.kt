/*
 * Shows the tags tied to one address in a list, using a view model shared at activity scope.
 * newInstance stores the address in the arguments. onViewCreated then sets up the list, shows the
 * spinner, attaches observers and asks the view model to connect. From then on the status and
 * mFriends observers decide which views are visible.
 */
package it.valsavik.ambrogiolibrarytest.amico

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import it.valsavik.ambrogiolibrarytest.databinding.AmicoInfoLayoutBinding

class MainFragment : Fragment() {


    /**
     * Taken from the activity's provider, so it survives recreation of this fragment's view and is
     * shared with other users of that activity.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity()).get(AmicoSyslogViewModel::class.java)
    }


    /**
     * Assigned in onCreateView; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: AmicoInfoLayoutBinding

    val amicoAdapter = SimpleAmicoAdapter(null)

    /**
     * Set by newInstance and kept in the arguments, so a fragment the system recreates still has it;
     * reading it before then throws IllegalStateException.
     */
    var mBtAddress: String
        get() = requireArguments().getString(TAG)!!
        set(value) { arguments = Bundle().apply { putString(TAG, value) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = AmicoInfoLayoutBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.list.apply {
            adapter = amicoAdapter
            layoutManager = LinearLayoutManager(requireContext())
            setHasFixedSize(true)
        }

        // The loading state and observers are in place before connectWith starts the work they
        // report on.
        processing()
        subscribe()

        viewModel.connectWith(mBtAddress)

    }

    fun processing() {
        viewBinding.progress.show()
        viewBinding.result.hide()
    }

    fun subscribe() {

        // progress stays visible only while the status is 2
        viewModel.status.observe(viewLifecycleOwner, Observer {
            when (it) {
                2 -> viewBinding.progress.show()
                else -> viewBinding.progress.hide()
            }
        })

        viewModel.mFriends.observe(viewLifecycleOwner, Observer {

            // On null the adapter keeps its previous items, but the no-result state below is still
            // shown.
            it?.run {
                amicoAdapter.items = it
            }

            // Null or zero tags show result and noResult and hide the list; three tags show the
            // list instead.
            if (it.isNullOrEmpty()) {
                viewBinding.result.show()
                viewBinding.noResult.show()
                viewBinding.list.hide()
            } else {
                viewBinding.result.show()
                viewBinding.noResult.hide()
                viewBinding.list.show()
            }
        })
    }


    companion object {
        fun newInstance(btAddress: String) = MainFragment().apply { mBtAddress = btAddress }

        /**
         * Also used as the arguments key for the address.
         */
        const val TAG = "AMICO_MAIN_FRAGMENT"
    }

    fun View.hide() {
        this.visibility = View.GONE
    }

    fun View.show() {
        this.visibility = View.VISIBLE
    }
}
