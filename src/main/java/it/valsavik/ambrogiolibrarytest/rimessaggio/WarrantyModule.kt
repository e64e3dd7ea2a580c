/*
 * An empty Koin module; loading it adds no definitions.
 */
package it.valsavik.ambrogiolibrarytest.rimessaggio

import org.koin.dsl.module

val warrantyModule = module { }
