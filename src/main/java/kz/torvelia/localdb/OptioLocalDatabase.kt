/*
 * SQLDelight database entry point: callers build it from a SqlDriver, then reach workspace queries
 * and run transactions through it.
 */
package kz.torvelia.localdb

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import kz.torvelia.localdb.localdb.newInstance
import kz.torvelia.localdb.localdb.schema

interface OptioLocalDatabase : Transacter {
    val workspaceQueries: WorkspaceQueries

    companion object {
        val schema: SqlSchema<QueryResult.Value<Unit>>
            get() = OptioLocalDatabase::class.schema

        /**
         * A call written as OptioLocalDatabase(driver) lands here and defers to the generated
         * newInstance extension.
         */
        operator fun invoke(driver: SqlDriver): OptioLocalDatabase =
            OptioLocalDatabase::class.newInstance(driver)
    }
}
