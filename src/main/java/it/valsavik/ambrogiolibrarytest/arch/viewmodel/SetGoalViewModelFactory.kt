/*
 * Creates a SetGoalOnExitViewModel for the given application whatever class is asked for, so it
 * fits only requests for that view model.
 */
package it.valsavik.ambrogiolibrarytest.arch.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import it.valsavik.ambrogiolibrarytest.AmbrogioServiceApplication

class SetGoalViewModelFactory(private val application: AmbrogioServiceApplication) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) = SetGoalOnExitViewModel(application) as T
}
