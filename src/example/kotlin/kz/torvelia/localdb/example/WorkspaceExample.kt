/*
 * Does a caller's part with the library: opens the desktop database at the path given as the first
 * argument (the default path when none is given), stores a small bootstrap snapshot, switches
 * branch, confirms it, enters administration and logs out, printing what the repository reads back
 * after each step and each telemetry event as it is recorded.
 */
package kz.torvelia.localdb.example

import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kz.torvelia.localdb.DesktopLocalDatabaseDriverFactory
import kz.torvelia.localdb.LocalAccountScope
import kz.torvelia.localdb.LocalBranch
import kz.torvelia.localdb.LocalDbTelemetry
import kz.torvelia.localdb.LocalDbTelemetryEvent
import kz.torvelia.localdb.LocalModule
import kz.torvelia.localdb.LocalOrganization
import kz.torvelia.localdb.LocalSyncResource
import kz.torvelia.localdb.LocalSyncState
import kz.torvelia.localdb.LocalWarehouse
import kz.torvelia.localdb.LocalWorkspaceBootstrapSnapshot
import kz.torvelia.localdb.LocalWorkspaceMode
import kz.torvelia.localdb.LocalWorkspaceSyncCoordinator
import kz.torvelia.localdb.SqlDelightLocalWorkspaceRepository
import kz.torvelia.localdb.createOptioLocalDatabase
import kz.torvelia.localdb.defaultOptioDatabasePath

/**
 * Prints each telemetry event as it is recorded. The same object goes to both the repository and
 * the coordinator, so their events appear in the output between the `show` reports. `main` stores
 * one snapshot and then calls the coordinator's scope-changing methods in order. After each call,
 * `show` reads the state back through the repository's get calls, plus one direct query of the
 * sync state table.
 */
private object PrintingTelemetry : LocalDbTelemetry {
    override fun record(event: LocalDbTelemetryEvent, attributes: Map<String, String>) {
        println("  telemetry: ${event.eventName} $attributes")
    }
}

/**
 * Every read in `show` is scoped to these two ids. The snapshot also stores "org-cafe", but gives
 * it no branches, modules or warehouses, so it appears only in the organization names.
 */
private const val ACCOUNT = "account-1"
private const val ORGANIZATION = "org-shop"

/**
 * `runBlocking` gives `main` a coroutine to run in, so the suspending helper `show` and the
 * coordinator calls run one after another on the calling thread.
 */
fun main(args: Array<String>) = runBlocking {
    // A relative argument such as "data.db" is resolved against the working folder. With no
    // argument, the library's default path is used.
    val path = args.firstOrNull()?.let { Path.of(it).toAbsolutePath() } ?: defaultOptioDatabasePath()
    println("database: $path")
    val database = createOptioLocalDatabase(DesktopLocalDatabaseDriverFactory(path))
    // Dispatchers.IO is the dispatcher handed to the repository; PrintingTelemetry is passed here
    // and to the coordinator below.
    val repository = SqlDelightLocalWorkspaceRepository(database, Dispatchers.IO, PrintingTelemetry)
    val coordinator = LocalWorkspaceSyncCoordinator(repository, PrintingTelemetry)

    // Runs every read for `ACCOUNT` and `ORGANIZATION`. After `logout` the scope should print as
    // null and every list as empty.
    suspend fun show(step: String) {
        println("after $step:")
        println("  scope: ${repository.getAccountScope(ACCOUNT)}")
        println("  organizations: ${repository.getOrganizations(ACCOUNT).map { it.name }}")
        println("  branches: ${repository.getBranches(ACCOUNT, ORGANIZATION).map { it.branchId }}")
        println("  modules: ${repository.getModules(ACCOUNT, ORGANIZATION).map { "${it.code} enabled=${it.enabled}" }}")
        // Both branches are listed on every call, so the report shows which branch's warehouses
        // stay cached while the scope changes.
        for (branchId in listOf("branch-north", "branch-south")) {
            println("  warehouses of $branchId: ${repository.getWarehouses(ACCOUNT, ORGANIZATION, branchId).map { it.name }}")
        }
        // Goes straight to the generated queries, because the calls in `show` do not read sync
        // state. The resource is passed as the stored string "warehouses". `executeAsOneOrNull`
        // prints null when there is no row, as after logout.
        val sync = database.workspaceQueries.selectSyncState(ACCOUNT, ORGANIZATION, "branch-north", "warehouses")
        println("  sync state of branch-north: ${sync.executeAsOneOrNull()}")
    }

    // Later steps use now + 1, + 2 and + 3, so each scope write carries a later local timestamp
    // than the one before.
    val now = System.currentTimeMillis()
    // The scope starts in Branch mode with "branch-north" confirmed and no pending branch (the
    // null). Only "branch-north" gets a sync state row, so the last line of `show` has a value to
    // print.
    coordinator.persistBootstrap(
        LocalWorkspaceBootstrapSnapshot(
            accountId = ACCOUNT,
            accountScope = LocalAccountScope(ACCOUNT, ORGANIZATION, LocalWorkspaceMode.Branch, "branch-north", null, now),
            organizations = listOf(
                LocalOrganization(ACCOUNT, ORGANIZATION, name = "Shop", storedAtLocal = now),
                LocalOrganization(ACCOUNT, "org-cafe", name = "Cafe", storedAtLocal = now),
            ),
            branches = listOf(
                LocalBranch(ACCOUNT, ORGANIZATION, "branch-north", name = "North", city = "Almaty", storedAtLocal = now),
                LocalBranch(ACCOUNT, ORGANIZATION, "branch-south", name = "South", city = "Shymkent", storedAtLocal = now),
            ),
            modules = listOf(
                LocalModule(ACCOUNT, ORGANIZATION, "module-pos", "pos", "Point of sale", enabled = true, storedAtLocal = now),
                LocalModule(ACCOUNT, ORGANIZATION, "module-stock", "stock", "Stock", enabled = false, storedAtLocal = now),
            ),
            warehouses = listOf(
                LocalWarehouse(ACCOUNT, ORGANIZATION, "branch-north", "wh-north", name = "North store", isDefault = true, storedAtLocal = now),
                LocalWarehouse(ACCOUNT, ORGANIZATION, "branch-south", "wh-south", name = "South store", storedAtLocal = now),
            ),
            syncStates = listOf(
                LocalSyncState(ACCOUNT, ORGANIZATION, "branch-north", LocalSyncResource.Warehouses, now, "cursor-1", now, null),
            ),
        ),
    )
    show("persistBootstrap")

    // Moves the scope to "branch-south" and returns that branch's cached workspace, so the
    // warehouse names printed here should be ["South store"].
    val cached = coordinator.switchToCachedBranch(ACCOUNT, ORGANIZATION, "branch-south", now + 1)
    println("switchToCachedBranch returned warehouses ${cached.warehouses.map { it.name }}")
    show("switchToCachedBranch")

    // Keeps "branch-south" as the confirmed branch and clears the pending branch that the previous
    // step left.
    coordinator.confirmBranchSwitch(ACCOUNT, ORGANIZATION, "branch-south", now + 2)
    show("confirmBranchSwitch")

    // Switches the scope to Administration mode. Both branch ids become null.
    coordinator.enterAdministration(ACCOUNT, ORGANIZATION, now + 3)
    show("enterAdministration")

    // Deletes every row stored for `ACCOUNT`, so the final `show` prints null and empty values
    // throughout.
    coordinator.logout(ACCOUNT)
    show("logout")
}
