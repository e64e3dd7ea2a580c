package com.idealab.syslogreport

import com.idealab.syslogreport.repository.SyslogDocRepository
import org.koin.dsl.module

/** Stand-in for the maker's diagnostics library module. */
val syslogHttpmodule = module { single { SyslogDocRepository() } }
