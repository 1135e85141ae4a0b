/*
 * Joins the library's classes as a caller does, on a database file in a temporary folder, and
 * builds the bootstrap snapshots that the tests store.
 */
package kz.torvelia.localdb

import java.nio.file.Path
import kotlinx.coroutines.Dispatchers

class RecordingTelemetry : LocalDbTelemetry {
    val events = mutableListOf<Pair<LocalDbTelemetryEvent, Map<String, String>>>()

    override fun record(event: LocalDbTelemetryEvent, attributes: Map<String, String>) {
        synchronized(events) { events += event to attributes }
    }
}

class TestWorkspace(path: Path) {
    val telemetry = RecordingTelemetry()
    val database = createOptioLocalDatabase(DesktopLocalDatabaseDriverFactory(path))
    val repository = SqlDelightLocalWorkspaceRepository(database, Dispatchers.IO, telemetry)
    val coordinator = LocalWorkspaceSyncCoordinator(repository, telemetry)
}

const val ACCOUNT = "acc-1"
const val NOW = 1_000L

/**
 * Organization org-1 has branches b1 and b2 (and inactive b4), modules and warehouses; org-2 has
 * branch b3. Names and flags are chosen so that each list's sort order shows.
 */
fun bootstrap(accountId: String = ACCOUNT) = LocalWorkspaceBootstrapSnapshot(
    accountId = accountId,
    accountScope = LocalAccountScope(accountId, "org-1", LocalWorkspaceMode.Branch, "b1", null, NOW),
    organizations = listOf(
        LocalOrganization(accountId, "org-1", name = "beta", storedAtLocal = NOW),
        LocalOrganization(accountId, "org-2", name = "Alpha", updatedAtServer = 5L, storedAtLocal = NOW),
    ),
    branches = listOf(
        LocalBranch(accountId, "org-1", "b1", name = "Central", storedAtLocal = NOW),
        LocalBranch(accountId, "org-1", "b4", name = "annex", isActive = false, storedAtLocal = NOW),
        LocalBranch(accountId, "org-1", "b2", name = "bazaar", storedAtLocal = NOW),
        LocalBranch(accountId, "org-2", "b3", name = "Other", storedAtLocal = NOW),
    ),
    modules = listOf(
        LocalModule(accountId, "org-1", "m1", "pos", "pos", enabled = true, storedAtLocal = NOW),
        LocalModule(accountId, "org-1", "m2", "audit", "Audit", enabled = false, storedAtLocal = NOW),
        LocalModule(accountId, "org-1", "m3", "crm", "Crm", enabled = true, storedAtLocal = NOW),
    ),
    warehouses = listOf(
        LocalWarehouse(accountId, "org-1", "b1", "w3", name = "Annex", storedAtLocal = NOW),
        LocalWarehouse(accountId, "org-1", "b1", "w4", name = "Back", isActive = false, storedAtLocal = NOW),
        LocalWarehouse(accountId, "org-1", "b1", "w1", name = "main", isDefault = true, storedAtLocal = NOW),
        LocalWarehouse(accountId, "org-1", "b2", "w2", name = "Second", storedAtLocal = NOW),
    ),
    syncStates = listOf(
        LocalSyncState(accountId, "org-1", "b1", LocalSyncResource.Warehouses, 10L, "c1", 11L, null),
        LocalSyncState(accountId, "org-1", "b2", LocalSyncResource.Warehouses, 20L, "c2", 21L, "E1"),
    ),
)
