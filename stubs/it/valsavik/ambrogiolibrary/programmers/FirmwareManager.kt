package it.valsavik.ambrogiolibrary.programmers

import android.content.Context

/** Stand-in for the maker's firmware manager; the app only creates it. */
class FirmwareManager(val context: Context)
