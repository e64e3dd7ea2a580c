/*
 * Only keeps a ReportDao as a public property.
 */
package it.valsavik.ambrogiolibrarytest.arch.repo

import it.valsavik.ambrogiolibrarytest.arch.dao.ReportDao

class ReportRepository(val reportDao: ReportDao)
