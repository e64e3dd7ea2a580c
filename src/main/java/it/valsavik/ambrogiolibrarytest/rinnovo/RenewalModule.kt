/*
 * Declares a Koin module with no definitions, so loading it changes nothing.
 */
package it.valsavik.ambrogiolibrarytest.rinnovo

import org.koin.dsl.module

val renewalModule = module { }
