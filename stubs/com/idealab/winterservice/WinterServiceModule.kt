package com.idealab.winterservice

import com.idealab.winterservice.repository.WinterServiceRepository
import org.koin.dsl.module

/** Stand-in for the maker's winter service library module. */
val winterServiceHttpKoinModule = module { single { WinterServiceRepository() } }
