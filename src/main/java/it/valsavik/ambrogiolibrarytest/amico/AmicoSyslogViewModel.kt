/*
 * After the base class connects, reads the device's friend list on an IO coroutine, maps each
 * friend to a Tag, posts the list to mFriends and then disconnects on the main thread.
 */
package it.valsavik.ambrogiolibrarytest.amico

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zcsgroup.idealab.commons.definitions.protocols.am4000.robot4000.v3.protocols.v4.Backend
import it.valsavik.ambrogiolibrarytest.R
import it.valsavik.ambrogiolibrarytest.arch.viewmodel.BaseClientViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Reads from one Amico device the friends it has logged; mFriends is null when it does not answer. */
class AmicoSyslogViewModel(application: Application) : BaseClientViewModel(application) {

    val status: LiveData<Int> = connectionStatus

    val mFriends = MutableLiveData<List<Tag>>()

    override fun onDeviceConnected(name: String, address: String) {
        super.onDeviceConnected(name, address)
        viewModelScope.launch(Dispatchers.IO) {
            // An absent reply, or one of another type, makes as? give null, so null is posted
            // rather than an empty list.
            mFriends.postValue((command(Backend.GetFriends()) as? Backend.GetFriends)?.friendsRep?.map {
                Tag(it.btAddress, "", 0, R.drawable.turtle, it.number, 0, it.date)
            })
            // disconnect sets LiveData.value, which only the main thread may do.
            withContext(Dispatchers.Main) { disconnect() }
        }
    }
}
