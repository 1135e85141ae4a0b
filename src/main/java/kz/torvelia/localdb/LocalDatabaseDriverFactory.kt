/*
 * Lets each platform supply its own driver, which is then wrapped in the generated database type.
 */
package kz.torvelia.localdb

import app.cash.sqldelight.db.SqlDriver

interface LocalDatabaseDriverFactory {
    fun createDriver(): SqlDriver
}

fun createOptioLocalDatabase(factory: LocalDatabaseDriverFactory): OptioLocalDatabase {
    return OptioLocalDatabase(factory.createDriver())
}
