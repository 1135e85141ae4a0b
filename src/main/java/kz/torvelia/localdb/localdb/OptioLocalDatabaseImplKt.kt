/*
 * Exposes the schema and a database factory as extensions on the OptioLocalDatabase class, so
 * callers never name the internal implementation.
 */
@file:JvmName("OptioLocalDatabaseImplKt")

package kz.torvelia.localdb.localdb

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import kz.torvelia.localdb.OptioLocalDatabase
import kotlin.reflect.KClass

internal val KClass<OptioLocalDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = OptioLocalDatabaseImpl.Schema

/**
 * Each call builds a new database object on the given driver.
 */
internal fun KClass<OptioLocalDatabase>.newInstance(driver: SqlDriver): OptioLocalDatabase =
    OptioLocalDatabaseImpl(driver)
