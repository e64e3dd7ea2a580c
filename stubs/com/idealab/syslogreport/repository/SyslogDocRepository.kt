package com.idealab.syslogreport.repository

/** Stand-in for the maker's diagnostics report repository; the app only injects it. */
class SyslogDocRepository
