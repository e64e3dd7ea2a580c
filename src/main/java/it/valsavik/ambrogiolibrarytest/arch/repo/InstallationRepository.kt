/*
 * An empty class with no members; MainModule still registers it as a singleton.
 */
package it.valsavik.ambrogiolibrarytest.arch.repo

class InstallationRepository
