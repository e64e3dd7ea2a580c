/*
 * A Koin module whose declaration block is empty.
 */
package it.valsavik.ambrogiolibrarytest.sdcardutil

import org.koin.dsl.module

val sdCardModule = module { }
