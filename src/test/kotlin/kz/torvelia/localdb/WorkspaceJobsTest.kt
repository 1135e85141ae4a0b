/*
 * One test for each job of the library, run through the classes as a caller joins them.
 */
package kz.torvelia.localdb

import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.io.TempDir

/**
 * Runs each public job of the library against a fresh database file in a JUnit temporary folder,
 * using the same wiring a caller would (`TestWorkspace`). Tests usually store the shared
 * `bootstrap()` snapshot first, then call the coordinator or repository. They check the results
 * through the repository's get calls, the generated queries or the events collected by
 * `RecordingTelemetry`. The flow test collects the observe flows into channels and then drives
 * writes while they are running.
 */
class WorkspaceJobsTest {
    @TempDir
    lateinit var dir: Path

    /**
     * `lazy` delays opening the database until a test first touches it, because JUnit injects
     * `dir` only after the instance is built.
     */
    private val workspace by lazy { TestWorkspace(dir.resolve("workspace.db")) }
    private val repository get() = workspace.repository
    private val coordinator get() = workspace.coordinator

    /**
     * Wraps the bootstrap in its own `runBlocking`, so the one test that is not a coroutine can
     * also call it.
     */
    private fun stored() = runBlocking { coordinator.persistBootstrap(bootstrap()) }

    @Test
    fun `the desktop factory creates folders and schema once and reopens an existing file`() = runBlocking {
        // The folders "a" and "b" do not exist yet; this checks that the factory creates them.
        val path = dir.resolve("a/b/workspace.db")
        TestWorkspace(path).coordinator.persistBootstrap(bootstrap())
        assertTrue(Files.exists(path))

        // A second workspace on the same file must find the stored rows instead of starting empty.
        // "Alpha" (org-2) sorts before "beta" (org-1).
        val reopened = TestWorkspace(path).repository
        assertEquals(listOf("org-2", "org-1"), reopened.getOrganizations(ACCOUNT).map { it.organizationId })

        // A bare file name has no parent in the path: it lands in the working folder.
        val bare = Path.of("workspace-${System.nanoTime()}.db")
        // The `finally` deletes the file created in the working folder even when the assertion
        // fails.
        try {
            TestWorkspace(bare).coordinator.persistBootstrap(bootstrap())
            assertTrue(Files.exists(bare.toAbsolutePath()))
        } finally {
            Files.deleteIfExists(bare)
        }
        assertEquals(
            Path.of(System.getProperty("user.home"), ".optio", "workspace", "optio-workspace.db"),
            defaultOptioDatabasePath(),
        )
    }

    @Test
    fun `persistBootstrap stores the snapshot and then records a sync run`() = runBlocking {
        coordinator.persistBootstrap(bootstrap())

        assertEquals(bootstrap().accountScope, repository.getAccountScope(ACCOUNT))
        // Of b1's three warehouses only w1 is flagged as default, and it must read back as true.
        assertEquals(listOf("w1"), repository.getWarehouses(ACCOUNT, "org-1", "b1").filter { it.isDefault }.map { it.warehouseId })
        val syncRuns = workspace.telemetry.events.filter { it.first == LocalDbTelemetryEvent.SyncRun }
        assertTrue(syncRuns.isNotEmpty())
        // Every `SyncRun` event must carry exactly these two attributes, with no extra keys.
        syncRuns.forEach { assertEquals(mapOf("schema_version" to "1", "resource_count" to "2"), it.second) }
    }

    @Test
    fun `the get calls read the scoped rows in the query sort orders with Boolean flags`() = runBlocking {
        stored()
        // A second account reuses the same organization, branch and warehouse ids, so the reads
        // below prove that rows are filtered by account and not merely by id.
        coordinator.persistBootstrap(bootstrap("acc-2"))

        val organizations = repository.getOrganizations(ACCOUNT)
        assertEquals(listOf("Alpha", "beta"), organizations.map { it.name })
        assertEquals(listOf(ACCOUNT, ACCOUNT), organizations.map { it.accountId })
        // An organization stored without `updatedAtServer` reads back as null, not as 0.
        assertEquals(listOf(5L, null), organizations.map { it.updatedAtServer })
        val branches = repository.getBranches(ACCOUNT, "org-1")
        // The expected order puts the inactive b4 ("annex") last. It also puts "bazaar" before
        // "Central", which a case-sensitive sort by name would reverse.
        assertEquals(listOf("b2", "b1", "b4"), branches.map { it.branchId })
        assertEquals(listOf(true, true, false), branches.map { it.isActive })
        assertEquals(listOf("b3"), repository.getBranches(ACCOUNT, "org-2").map { it.branchId })
        val modules = repository.getModules(ACCOUNT, "org-1")
        assertEquals(listOf("m3", "m1", "m2"), modules.map { it.moduleId })
        assertEquals(listOf(true, true, false), modules.map { it.enabled })
        val warehouses = repository.getWarehouses(ACCOUNT, "org-1", "b1")
        assertEquals(listOf("w1", "w3", "w4"), warehouses.map { it.warehouseId })
        assertEquals(listOf(true to true, false to true, false to false), warehouses.map { it.isDefault to it.isActive })
        // A branch id that org-2 does not have yields an empty list, not an error.
        assertTrue(repository.getWarehouses(ACCOUNT, "org-2", "b1").isEmpty())
    }

    /**
     * An unlimited channel means the collector never suspends on `send`, so each emission waits in
     * order for the test's `receive`. The collector is launched in the caller's scope, so it keeps
     * running until that scope's children are cancelled.
     */
    private fun <T> CoroutineScope.collectInto(flow: Flow<T>): Channel<T> =
        Channel<T>(Channel.UNLIMITED).also { channel -> launch { flow.collect { channel.send(it) } } }

    @Test
    fun `the observe flows emit the current rows and again after each write`() = runBlocking {
        // A missing emission then fails the test after 20 seconds instead of blocking `receive`
        // forever.
        withTimeout(20_000) {
            val scope = collectInto(repository.observeAccountScope(ACCOUNT))
            val organizations = collectInto(repository.observeOrganizations(ACCOUNT))
            val branches = collectInto(repository.observeBranches(ACCOUNT, "org-1"))
            val modules = collectInto(repository.observeModules(ACCOUNT, "org-1"))
            val warehouses = collectInto(repository.observeWarehouses(ACCOUNT, "org-1", "b2"))
            // Before any write, each flow's first emission reflects the empty database: a null
            // scope and empty lists.
            assertNull(scope.receive())
            listOf(organizations, branches, modules, warehouses).forEach { assertEquals(emptyList(), it.receive()) }

            // One `receive` per flow is expected to show the full snapshot already. For b2 that is
            // only w2.
            coordinator.persistBootstrap(bootstrap())
            assertEquals("b1", scope.receive()?.confirmedBranchId)
            assertEquals(2, organizations.receive().size)
            assertEquals(3, branches.receive().size)
            assertEquals(3, modules.receive().size)
            assertEquals(listOf("w2"), warehouses.receive().map { it.warehouseId })

            // Only the scope channel is read after this write; further items on the other channels
            // are left unchecked.
            coordinator.enterAdministration(ACCOUNT, "org-1", NOW + 1)
            assertEquals(LocalWorkspaceMode.Administration, scope.receive()?.mode)
            // Stops the five collectors; without this, `withTimeout` would wait for them and time
            // out.
            coroutineContext.cancelChildren()
        }
    }

    @Test
    fun `switchToCachedBranch stores the target as pending and returns its cached workspace`() = runBlocking {
        stored()
        // A blank branch id is rejected. The next two checks prove that the failed call changed no
        // stored scope and recorded no event.
        assertFailsWith<IllegalArgumentException> { coordinator.switchToCachedBranch(ACCOUNT, "org-1", " ", NOW + 1) }
        assertEquals(bootstrap().accountScope, repository.getAccountScope(ACCOUNT))
        assertTrue(workspace.telemetry.events.none { it.first == LocalDbTelemetryEvent.BranchSwitchCachedEmit })

        val snapshot = coordinator.switchToCachedBranch(ACCOUNT, "org-1", "b2", NOW + 2)

        // Right after the switch, the target b2 is stored both as the confirmed and as the pending
        // branch.
        val expected = LocalAccountScope(ACCOUNT, "org-1", LocalWorkspaceMode.Branch, "b2", "b2", NOW + 2)
        assertEquals(expected, snapshot.scope)
        assertEquals(expected, repository.getAccountScope(ACCOUNT))
        // The returned lists follow the same orders as the repository's get calls.
        assertEquals(listOf("b2", "b1", "b4"), snapshot.branches.map { it.branchId })
        assertEquals(listOf("m3", "m1", "m2"), snapshot.modules.map { it.moduleId })
        assertEquals(listOf("w2"), snapshot.warehouses.map { it.warehouseId })
        // "1" is the count of b2's warehouses (only w2).
        assertTrue(LocalDbTelemetryEvent.BranchSwitchCachedEmit to mapOf("warehouse_count" to "1") in workspace.telemetry.events)
    }

    @Test
    fun `confirmBranchSwitch keeps the target and clears the pending branch`() = runBlocking {
        stored()
        coordinator.switchToCachedBranch(ACCOUNT, "org-1", "b2", NOW + 1)
        // An empty id is rejected and leaves the pending b2 in place.
        assertFailsWith<IllegalArgumentException> { coordinator.confirmBranchSwitch(ACCOUNT, "org-1", "", NOW + 2) }
        assertEquals("b2", repository.getAccountScope(ACCOUNT)?.pendingBranchId)
        coordinator.confirmBranchSwitch(ACCOUNT, "org-1", "b2", NOW + 2)

        assertEquals(
            LocalAccountScope(ACCOUNT, "org-1", LocalWorkspaceMode.Branch, "b2", null, NOW + 2),
            repository.getAccountScope(ACCOUNT),
        )
    }

    @Test
    fun `enterAdministration stores administration mode with no branch`() = runBlocking {
        stored()
        // Leaves a pending branch in org-1 before moving to org-2, to show that administration
        // mode drops both branch ids and changes the organization.
        coordinator.switchToCachedBranch(ACCOUNT, "org-1", "b2", NOW + 1)
        coordinator.enterAdministration(ACCOUNT, "org-2", NOW + 2)

        assertEquals(
            LocalAccountScope(ACCOUNT, "org-2", LocalWorkspaceMode.Administration, null, null, NOW + 2),
            repository.getAccountScope(ACCOUNT),
        )
    }

    @Test
    fun `logout purges every table of that account only`() = runBlocking {
        stored()
        coordinator.persistBootstrap(bootstrap("acc-2"))
        coordinator.logout(ACCOUNT)

        val queries = workspace.database.workspaceQueries
        for ((account, present) in listOf(ACCOUNT to false, "acc-2" to true)) {
            assertEquals(present, repository.getAccountScope(account) != null)
            assertEquals(present, repository.getOrganizations(account).isNotEmpty())
            assertEquals(present, repository.getBranches(account, "org-1").isNotEmpty())
            assertEquals(present, repository.getModules(account, "org-1").isNotEmpty())
            assertEquals(present, repository.getWarehouses(account, "org-1", "b1").isNotEmpty())
            assertEquals(present, queries.selectSyncState(account, "org-1", "b1", "warehouses").executeAsOneOrNull() != null)
        }
        // The purge event, with no attributes, must be the last one recorded.
        assertEquals(LocalDbTelemetryEvent.LogoutPurge to emptyMap(), workspace.telemetry.events.last())
    }

    @Test
    fun `selectSyncState reads back stored progress and deleteSyncStateForBranch clears one branch`() {
        stored()
        val queries = workspace.database.workspaceQueries

        assertEquals(
            Local_sync_state(ACCOUNT, "org-1", "b2", "warehouses", 20L, "c2", 21L, "E1", 1L),
            queries.selectSyncState(ACCOUNT, "org-1", "b2", "warehouses").executeAsOne(),
        )
        // Deletes b1's sync state only; b2's row, with cursor "c2", must survive.
        queries.deleteSyncStateForBranch(ACCOUNT, "org-1", "b1")
        assertNull(queries.selectSyncState(ACCOUNT, "org-1", "b1", "warehouses").executeAsOneOrNull())
        assertEquals("c2", queries.selectSyncState(ACCOUNT, "org-1", "b2", "warehouses").executeAsOne().last_delta_cursor)
    }
}
