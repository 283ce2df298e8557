// Stand-in for the work library's generated database.
package androidx.work.impl

class WorkDatabase_Impl
