/*
 * Only keeps a ProfileDbHelper as a public property.
 */
package it.valsavik.ambrogiolibrarytest.arch.repo

import it.valsavik.ambrogiolibrary.packetsmanager.profile.database.ProfileDbHelper

class ProfileRepository(val dbHelper: ProfileDbHelper)
