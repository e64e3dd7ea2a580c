/*
 * Supplies a SetMotorTypeViewModel built from the application and the garage, motor and events
 * repositories. The same constructor runs for any requested class, and the generic cast is not
 * checked at runtime, so callers must ask for SetMotorTypeViewModel.
 */
package it.valsavik.ambrogiolibrarytest.arch.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import it.valsavik.ambrogiolibrary.robots.MotorRepository
import it.valsavik.ambrogiolibrarytest.AmbrogioServiceApplication
import it.valsavik.ambrogiolibrarytest.arch.repo.EventsRepository
import it.valsavik.ambrogiolibrarytest.arch.repo.GarageRepository

class MotorViewModelFactory(
    private val application: AmbrogioServiceApplication,
    private val garageRepository: GarageRepository,
    private val motorRepository: MotorRepository,
    private val eventRepository: EventsRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) =
        SetMotorTypeViewModel(application, garageRepository, motorRepository, eventRepository) as T
}
