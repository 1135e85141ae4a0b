/*
 * Lists local database and sync telemetry events, each carrying the fixed dotted string used as
 * its event name.
 */
package kz.torvelia.localdb

enum class LocalDbTelemetryEvent(val eventName: String) {
    SyncRun("local.sync.run"),
    SyncResource("local.sync.resource"),
    BranchSwitchCachedEmit("local.branch.switch.cached_emit"),
    DbQuerySlow("local.db.query_slow"),
    DbMigration("local.db.migration"),
    LogoutPurge("local.db.logout_purge"),
}
