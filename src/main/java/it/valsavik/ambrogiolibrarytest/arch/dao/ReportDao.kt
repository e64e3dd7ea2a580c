/*
 * Only carries an AmbrogioDbHelper and an Executor as public properties.
 */
package it.valsavik.ambrogiolibrarytest.arch.dao

import it.valsavik.ambrogiolibrary.database.AmbrogioDbHelper
import java.util.concurrent.Executor

class ReportDao(val dbHelper: AmbrogioDbHelper, val executor: Executor)
