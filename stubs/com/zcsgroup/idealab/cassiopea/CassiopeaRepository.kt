package com.zcsgroup.idealab.cassiopea

/** Stand-in for the maker's document service repository; the app only injects it. */
class CassiopeaRepository
