/*
 * Holds a single compile-time switch for the local database workspace pilot, currently off.
 */
package kz.torvelia.localdb

object LocalDbWorkspacePilotFlags {
    const val LOCAL_DB_WORKSPACE_PILOT_ENABLED: Boolean = false
}
