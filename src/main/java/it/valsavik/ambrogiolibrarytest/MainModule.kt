/*
 * Declares the app's Koin singletons, each built on first request. Every get() here resolves to
 * the single AmbrogioDbHelper from its getInstance, so the events and garage repositories and the
 * installation DAO share one helper.
 */
package it.valsavik.ambrogiolibrarytest

import it.valsavik.ambrogiolibrary.database.AmbrogioDbHelper
import it.valsavik.ambrogiolibrarytest.activations.ActivationRepository
import it.valsavik.ambrogiolibrarytest.arch.dao.InstallationDao
import it.valsavik.ambrogiolibrarytest.arch.repo.EventsRepository
import it.valsavik.ambrogiolibrarytest.arch.repo.GarageRepository
import it.valsavik.ambrogiolibrarytest.arch.repo.InstallationRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

object MainModule {
    val applicationModules = listOf(module {
        single { AmbrogioDbHelper.getInstance() }
        single { EventsRepository(get()) }
        single { InstallationDao(get()) }
        single { GarageRepository(get()) }
        single { InstallationRepository() }
        // androidContext() resolves only when Koin was started with an Android context.
        single { ActivationRepository(androidContext()) }
    })
}
