/*
 * The rules that the jobs rest on: the models' checks, the schema's CHECK constraints, the
 * bootstrap's replacement rules and transaction, and the strict reading of stored modes.
 */
package kz.torvelia.localdb

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.nio.file.Path
import java.sql.SQLException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir

/**
 * Checks the rules that the jobs depend on, each on its own temporary database. The models'
 * constructors are expected to throw IllegalArgumentException. The generated queries bypass the
 * models and hit the schema's CHECK constraints, which throw SQLException. Repeated bootstraps
 * replace rows per organization or per branch. A bootstrap that fails part way leaves nothing
 * behind. A stored mode string must match its exact lowercase form, or reading it fails.
 */
class WorkspaceRulesTest {
    @TempDir
    lateinit var dir: Path

    private val workspace by lazy { TestWorkspace(dir.resolve("workspace.db")) }

    @Test
    fun `the models reject blank ids and inconsistent scopes`() {
        // Each lambda breaks one rule: blank account id; Branch mode without a confirmed branch;
        // blank confirmed branch; Administration mode with a branch; empty pending branch; blank
        // branch id; empty branch id on a warehouse; and a tab-only branch id, which also counts
        // as blank.
        val cases = listOf<() -> Any>(
            { LocalAccountScope(" ", null, LocalWorkspaceMode.Administration, null, null, NOW) },
            { LocalAccountScope(ACCOUNT, "org-1", LocalWorkspaceMode.Branch, null, null, NOW) },
            { LocalAccountScope(ACCOUNT, "org-1", LocalWorkspaceMode.Branch, " ", null, NOW) },
            { LocalAccountScope(ACCOUNT, "org-1", LocalWorkspaceMode.Administration, "b1", null, NOW) },
            { LocalAccountScope(ACCOUNT, "org-1", LocalWorkspaceMode.Branch, "b1", "", NOW) },
            { LocalBranch(ACCOUNT, "org-1", " ", "name", storedAtLocal = NOW) },
            { LocalWarehouse(ACCOUNT, "org-1", "", "w1", "name", storedAtLocal = NOW) },
            { LocalSyncState(ACCOUNT, "org-1", "\t", LocalSyncResource.Branches, null, null, null, null) },
        )
        cases.forEach { assertFailsWith<IllegalArgumentException> { it() } }
    }

    @Test
    fun `the schema's CHECK constraints refuse rows that break the scope and branch rules`() {
        val queries = workspace.database.workspaceQueries
        // These calls bypass the models. The first uses a valid "b1" with mode "Branch", so only
        // the capitalised mode can cause the refusal. The others break the branch rules: empty or
        // missing confirmed branch, a branch in administration mode, an empty pending branch, and
        // empty branch ids on a warehouse and a sync state.
        val cases = listOf<() -> Any>(
            { queries.upsertAccountScope(ACCOUNT, null, "Branch", "b1", null, NOW) },
            { queries.upsertAccountScope(ACCOUNT, null, "branch", "", null, NOW) },
            { queries.upsertAccountScope(ACCOUNT, null, "branch", null, null, NOW) },
            { queries.upsertAccountScope(ACCOUNT, null, "administration", "b1", null, NOW) },
            { queries.upsertAccountScope(ACCOUNT, null, "administration", null, "", NOW) },
            { queries.upsertWarehouse(ACCOUNT, "org-1", "", "w1", "name", "", 0, 1, null, NOW) },
            { queries.upsertSyncState(ACCOUNT, "org-1", "", "branches", null, null, null, null, 1) },
        )
        cases.forEach { assertFailsWith<SQLException> { it() } }
        // Every refused scope upsert left no row behind.
        assertNull(queries.selectAccountScope(ACCOUNT).executeAsOneOrNull())
    }

    @Test
    fun `replaceBootstrap replaces branches and modules per organization and warehouses per branch`() = runBlocking {
        val repository = workspace.repository
        repository.replaceBootstrap(bootstrap())
        val first = bootstrap()
        // The second bootstrap names org-1 only, one new branch and one b1 warehouse, with no
        // modules and no sync states. This shows what each replacement removes and what it keeps.
        repository.replaceBootstrap(
            first.copy(
                organizations = listOf(LocalOrganization(ACCOUNT, "org-1", name = "renamed", storedAtLocal = NOW)),
                branches = listOf(LocalBranch(ACCOUNT, "org-1", "b5", name = "New", storedAtLocal = NOW)),
                modules = emptyList(),
                warehouses = listOf(LocalWarehouse(ACCOUNT, "org-1", "b1", "w9", name = "Fresh", storedAtLocal = NOW)),
                syncStates = emptyList(),
            ),
        )

        // org-2 ("Alpha") is absent from the second snapshot but still read back, while org-1
        // takes its new name.
        assertEquals(listOf("Alpha", "renamed"), repository.getOrganizations(ACCOUNT).map { it.name })
        // org-1's branches b1, b2 and b4 are replaced by b5, while org-2's b3 stays.
        assertEquals(listOf("b5"), repository.getBranches(ACCOUNT, "org-1").map { it.branchId })
        assertEquals(listOf("b3"), repository.getBranches(ACCOUNT, "org-2").map { it.branchId })
        // An empty module list removes nothing: org-1 keeps its three modules.
        assertEquals(3, repository.getModules(ACCOUNT, "org-1").size)
        // b1's warehouses are replaced by w9, while b2, which has no warehouses in the second
        // snapshot, keeps w2.
        assertEquals(listOf("w9"), repository.getWarehouses(ACCOUNT, "org-1", "b1").map { it.warehouseId })
        assertEquals(listOf("w2"), repository.getWarehouses(ACCOUNT, "org-1", "b2").map { it.warehouseId })
        val queries = workspace.database.workspaceQueries
        // An empty sync state list also leaves the earlier b1 cursor "c1" in place.
        assertEquals("c1", queries.selectSyncState(ACCOUNT, "org-1", "b1", "warehouses").executeAsOne().last_delta_cursor)
    }

    @Test
    fun `a bootstrap that fails part way writes nothing and records no sync run`() = runBlocking {
        // Reports one element, but reading it throws, so the bootstrap fails while it takes in the
        // warehouses.
        val failingWarehouses = object : AbstractList<LocalWarehouse>() {
            override val size = 1
            override fun get(index: Int): LocalWarehouse = error("lost connection to the source")
        }

        // The `error` call raises IllegalStateException, and it must pass out of
        // `persistBootstrap` unchanged.
        assertFailsWith<IllegalStateException> {
            workspace.coordinator.persistBootstrap(bootstrap().copy(warehouses = failingWarehouses))
        }

        // None of the rows written before the warehouses remain, and not even one telemetry event
        // was recorded.
        assertNull(workspace.repository.getAccountScope(ACCOUNT))
        assertTrue(workspace.repository.getOrganizations(ACCOUNT).isEmpty())
        assertTrue(workspace.repository.getBranches(ACCOUNT, "org-1").isEmpty())
        assertTrue(workspace.telemetry.events.isEmpty())
    }

    @Test
    fun `a stored mode is read strictly`(): Unit = runBlocking {
        // A file whose scope table lacks the CHECK constraints is reopened as it is.
        val path = dir.resolve("legacy.db")
        // Creates the scope table without CHECK constraints and closes the driver. The workspace
        // opened next then reopens this file with the table as it is.
        val driver = JdbcSqliteDriver("jdbc:sqlite:$path")
        driver.execute(
            null,
            "CREATE TABLE local_account_scope (account_id TEXT NOT NULL PRIMARY KEY, active_organization_id TEXT, " +
                "mode TEXT NOT NULL, confirmed_branch_id TEXT, pending_branch_id TEXT, updated_at_local INTEGER NOT NULL)",
            0,
        )
        driver.close()
        val legacy = TestWorkspace(path)
        val repository = legacy.repository
        val queries = legacy.database.workspaceQueries

        // The lowercase "branch" reads back as Branch. "Branch" is accepted by this table, but
        // reading it throws IllegalStateException, so stored modes are not case-folded.
        queries.upsertAccountScope(ACCOUNT, null, "branch", "b1", null, NOW)
        assertEquals(LocalWorkspaceMode.Branch, repository.getAccountScope(ACCOUNT)?.mode)
        queries.upsertAccountScope(ACCOUNT, null, "Branch", "b1", null, NOW)
        assertFailsWith<IllegalStateException> { repository.getAccountScope(ACCOUNT) }
    }
}
