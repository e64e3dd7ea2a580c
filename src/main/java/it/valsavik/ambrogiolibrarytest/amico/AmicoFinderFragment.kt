/*
 * Lists the tags that a scan finds. The view model belongs to the hosting MainAmicoActivity, its
 * status and tag list feed a text view and a RecyclerView, and a scan runs while this view exists.
 * Tapping a tag replaces this screen with MainFragment for the tag's address, kept on the back
 * stack.
 */
package it.valsavik.ambrogiolibrarytest.amico

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.valsavik.ambrogiolibrarytest.R
import it.valsavik.ambrogiolibrarytest.amico.AmicoBleScanner.FriendScanStatus

/** Scans for Amico tags and lists them; a tap on one opens its info. */
class AmicoFinderFragment : Fragment(R.layout.amico_finder_layout) {

    /**
     * Looked up on every read; requireActivity throws when the fragment is detached, and the cast
     * fails under any host other than MainAmicoActivity.
     */
    private val viewModel get() = (requireActivity() as MainAmicoActivity).viewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tagsAdapter = SimpleAmicoAdapter(null).apply { onTagClick = ::open }
        view.findViewById<RecyclerView>(R.id.tags).apply {
            adapter = tagsAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        val status = view.findViewById<TextView>(R.id.scan_status)
        viewModel.findStatus.observe(viewLifecycleOwner) {
            // Any other status leaves the text empty.
            status.text = when (it) {
                FriendScanStatus.SCANNING -> getString(R.string.scanning)
                FriendScanStatus.DONE -> getString(R.string.scan_done)
                else -> ""
            }
        }
        viewModel.availableFriends.observe(viewLifecycleOwner) { tagsAdapter.items = it }
        viewModel.scan()
    }

    override fun onDestroyView() {
        // The view is destroyed when open replaces this screen, so the scan stops then; popping
        // back runs onViewCreated again, which starts a fresh scan.
        viewModel.stopScan()
        super.onDestroyView()
    }

    private fun open(tag: Tag) {
        parentFragmentManager.beginTransaction()
            .replace(R.id.body, MainFragment.newInstance(tag.btAddress), MainFragment.TAG)
            .addToBackStack(null)
            .commit()
    }

    companion object {
        fun newInstance() = AmicoFinderFragment()
    }
}
