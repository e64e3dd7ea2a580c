/*
 * Registers a Koin module with one singleton of the imported repository class.
 */
package it.valsavik.ambrogiolibrarytest.documents

import com.zcsgroup.idealab.cassiopea.CassiopeaRepository
import org.koin.dsl.module

val companyModule = module { single { CassiopeaRepository() } }
