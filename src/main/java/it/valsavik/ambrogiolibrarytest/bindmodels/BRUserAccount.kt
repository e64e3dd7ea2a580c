/*
 * An empty class with no members or constructor parameters.
 */
package it.valsavik.ambrogiolibrarytest.bindmodels

class BRUserAccount
