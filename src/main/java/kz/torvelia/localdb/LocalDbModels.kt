/*
 * Keeps the local database schema version as one shared constant.
 */
package kz.torvelia.localdb

const val OPTIO_LOCAL_DB_SCHEMA_VERSION: Long = 1
