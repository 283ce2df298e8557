/*
 * Pairs a WorkDatabase_Impl with an integer kind, both read-only.
 */
package app.browser

import androidx.work.impl.WorkDatabase_Impl

class WorkStatements(val database: WorkDatabase_Impl, val kind: Int)
