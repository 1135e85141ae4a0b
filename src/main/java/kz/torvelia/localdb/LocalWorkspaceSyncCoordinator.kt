/*
 * Passes workspace bootstrap, branch switching, administration entry and logout through to
 * LocalWorkspaceRepository, and sends telemetry after bootstrap writes and cached branch switches.
 * A branch switch has two steps: switchToCachedBranch marks the target as pending and returns its
 * cached snapshot, and confirmBranchSwitch confirms it separately.
 */
package kz.torvelia.localdb

class LocalWorkspaceSyncCoordinator(
    private val repository: LocalWorkspaceRepository,
    private val telemetry: LocalDbTelemetry = NoOpLocalDbTelemetry,
) {
    suspend fun persistBootstrap(snapshot: LocalWorkspaceBootstrapSnapshot) {
        repository.replaceBootstrap(snapshot)
        // Telemetry is sent only after replaceBootstrap returns, so a throwing write sends no
        // SyncRun event. resource_count is the number of sync states, so three states give "3".
        telemetry.record(
            LocalDbTelemetryEvent.SyncRun,
            mapOf(
                "schema_version" to OPTIO_LOCAL_DB_SCHEMA_VERSION.toString(),
                "resource_count" to snapshot.syncStates.size.toString(),
            ),
        )
    }

    suspend fun switchToCachedBranch(
        accountId: String,
        organizationId: String,
        targetBranchId: String,
        nowMillis: Long,
    ): LocalBranchWorkspaceSnapshot {
        val cached = repository.markPendingBranchSwitch(
            accountId = accountId,
            organizationId = organizationId,
            targetBranchId = targetBranchId,
            nowMillis = nowMillis,
        )
        // warehouse_count is the size of the cached warehouse list, so an empty cache reports "0".
        telemetry.record(
            LocalDbTelemetryEvent.BranchSwitchCachedEmit,
            mapOf("warehouse_count" to cached.warehouses.size.toString()),
        )
        return cached
    }

    suspend fun confirmBranchSwitch(
        accountId: String,
        organizationId: String,
        targetBranchId: String,
        nowMillis: Long,
    ) {
        repository.confirmBranchSwitch(accountId, organizationId, targetBranchId, nowMillis)
    }

    suspend fun enterAdministration(accountId: String, organizationId: String, nowMillis: Long) {
        repository.enterAdministration(accountId, organizationId, nowMillis)
    }

    suspend fun logout(accountId: String) {
        repository.clearAccount(accountId)
    }
}
