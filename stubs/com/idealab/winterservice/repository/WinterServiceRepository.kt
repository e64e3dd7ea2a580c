package com.idealab.winterservice.repository

/** Stand-in for the maker's winter service repository; the app only injects it. */
class WinterServiceRepository
