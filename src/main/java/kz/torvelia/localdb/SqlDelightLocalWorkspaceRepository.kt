/*
 * Caches one account's workspace in a local SQLDelight database: its scope, organizations,
 * branches, modules, warehouses and sync states. Reads come either as one-shot suspend calls or as
 * flows that re-emit whenever the queried tables change, and both run on the injected dispatcher.
 * A bootstrap snapshot is written in one transaction. Switching branches takes two calls,
 * markPendingBranchSwitch and then confirmBranchSwitch, both of which rewrite the account scope
 * row. clearAccount purges every table for the account.
 *
 * Turns SQLDelight row types into the Local* domain models the repository hands out, and converts
 * values between their stored and domain forms. Integer flag columns become Booleans by comparing
 * with 1L, and the workspace mode is stored as a lowercase string. Server timestamps may be null
 * when the row has no server time, while local timestamps are always present.
 */
package kz.torvelia.localdb

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Telemetry defaults to the no-op recorder, and all database work defaults to Dispatchers.Default
 * unless the caller injects another dispatcher.
 */
class SqlDelightLocalWorkspaceRepository(
    private val database: OptioLocalDatabase,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val telemetry: LocalDbTelemetry = NoOpLocalDbTelemetry,
) : LocalWorkspaceRepository {
    /**
     * Every read and write in this class goes through this generated query object, so all of them
     * share the same tables and change notifications.
     */
    private val queries = database.workspaceQueries

    /**
     * Emits null while the account has no scope row, and emits again after any write to that
     * table.
     */
    override fun observeAccountScope(accountId: String): Flow<LocalAccountScope?> =
        queries.selectAccountScope(accountId, ::mapAccountScope).asFlow().mapToOneOrNull(dispatcher)

    /**
     * Each emission re-reads the whole result set and maps every row, so a change to one
     * organization delivers a fresh full list.
     */
    override fun observeOrganizations(accountId: String): Flow<List<LocalOrganization>> =
        queries.selectOrganizations(accountId).asFlow().mapToList(dispatcher)
            .map { rows -> rows.map { row -> mapOrganization(row) } }

    override fun observeBranches(accountId: String, organizationId: String): Flow<List<LocalBranch>> =
        queries.selectBranches(accountId, organizationId).asFlow().mapToList(dispatcher)
            .map { rows -> rows.map { row -> mapBranch(row) } }

    override fun observeModules(accountId: String, organizationId: String): Flow<List<LocalModule>> =
        queries.selectModules(accountId, organizationId).asFlow().mapToList(dispatcher)
            .map { rows -> rows.map { row -> mapModule(row) } }

    override fun observeWarehouses(accountId: String, organizationId: String, branchId: String): Flow<List<LocalWarehouse>> =
        queries.selectWarehouses(accountId, organizationId, branchId).asFlow().mapToList(dispatcher)
            .map { rows -> rows.map { row -> mapWarehouse(row) } }

    /**
     * Runs the same query as observeAccountScope once on the dispatcher and returns null when no
     * row exists.
     */
    override suspend fun getAccountScope(accountId: String): LocalAccountScope? = withContext(dispatcher) {
        queries.selectAccountScope(accountId, ::mapAccountScope).executeAsOneOrNull()
    }

    override suspend fun getOrganizations(accountId: String): List<LocalOrganization> = withContext(dispatcher) {
        queries.selectOrganizations(accountId).executeAsList().map { row -> mapOrganization(row) }
    }

    override suspend fun getBranches(accountId: String, organizationId: String): List<LocalBranch> = withContext(dispatcher) {
        queries.selectBranches(accountId, organizationId).executeAsList().map { row -> mapBranch(row) }
    }

    override suspend fun getModules(accountId: String, organizationId: String): List<LocalModule> = withContext(dispatcher) {
        queries.selectModules(accountId, organizationId).executeAsList().map { row -> mapModule(row) }
    }

    override suspend fun getWarehouses(
        accountId: String,
        organizationId: String,
        branchId: String,
    ): List<LocalWarehouse> = withContext(dispatcher) {
        queries.selectWarehouses(accountId, organizationId, branchId).executeAsList().map { row -> mapWarehouse(row) }
    }

    /**
     * The whole snapshot is applied in one transaction, so readers and observing flows never see
     * half a bootstrap. Organizations and sync states are only upserted and never deleted here, so
     * rows absent from the snapshot stay stored.
     */
    override suspend fun replaceBootstrap(snapshot: LocalWorkspaceBootstrapSnapshot): Unit = withContext(dispatcher) {
        database.transaction {
            upsertAccountScope(snapshot.accountScope)
            snapshot.organizations.forEach(::upsertOrganization)
            // Existing branches are cleared only for organizations that appear in the snapshot's
            // branch list. An organization with no branches in the snapshot keeps whatever
            // branches were stored before.
            snapshot.branches.groupBy { it.organizationId }.forEach { (organizationId, branches) ->
                queries.deleteBranchesForOrganization(snapshot.accountId, organizationId)
                branches.forEach(::upsertBranch)
            }
            // Modules use the same grouping rule as branches: old modules are cleared per
            // organization present in the snapshot, and then its new modules are upserted.
            snapshot.modules.groupBy { it.organizationId }.forEach { (organizationId, modules) ->
                queries.deleteModulesForOrganization(snapshot.accountId, organizationId)
                modules.forEach(::upsertModule)
            }
            // Warehouses are grouped by their (organization, branch) pair. For example, warehouses
            // for (o1, b1) and (o1, b2) form two groups, each group clears only its own branch and
            // then upserts its rows.
            snapshot.warehouses.groupBy { it.organizationId to it.branchId }
                .forEach { (scope, warehouses) ->
                    queries.deleteWarehousesForBranch(snapshot.accountId, scope.first, scope.second)
                    warehouses.forEach(::upsertWarehouse)
                }
            snapshot.syncStates.forEach(::upsertSyncState)
        }
        // Recorded only after the transaction returns, so a failed write throws before any event
        // is logged. The resource count is the number of sync states in the snapshot.
        telemetry.record(
            LocalDbTelemetryEvent.SyncRun,
            mapOf(
                "schema_version" to OPTIO_LOCAL_DB_SCHEMA_VERSION.toString(),
                "resource_count" to snapshot.syncStates.size.toString(),
            ),
        )
    }

    override suspend fun markPendingBranchSwitch(
        accountId: String,
        organizationId: String,
        targetBranchId: String,
        nowMillis: Long,
    ): LocalBranchWorkspaceSnapshot = withContext(dispatcher) {
        // A blank target fails with IllegalArgumentException before any transaction starts, so
        // nothing is written.
        require(targetBranchId.isNotBlank()) { "targetBranchId must be real, not fake" }
        database.transactionWithResult<LocalBranchWorkspaceSnapshot> {
            // Writes "branch" mode with the target as both the confirmed and the pending branch.
            // The pending value stays set until confirmBranchSwitch clears it.
            queries.upsertAccountScope(accountId, organizationId, "branch", targetBranchId, targetBranchId, nowMillis)

            // executeAsOne cannot find an empty result here, because the scope row was upserted
            // earlier in this same transaction.
            val snapshot = LocalBranchWorkspaceSnapshot(
                scope = queries.selectAccountScope(accountId, ::mapAccountScope).executeAsOne(),
                branches = queries.selectBranches(accountId, organizationId).executeAsList().map { row -> mapBranch(row) },
                modules = queries.selectModules(accountId, organizationId).executeAsList().map { row -> mapModule(row) },
                warehouses = queries.selectWarehouses(accountId, organizationId, targetBranchId).executeAsList()
                    .map { row -> mapWarehouse(row) },
            )
            // The count is the number of warehouses cached for the target branch at the moment of
            // the switch.
            telemetry.record(
                LocalDbTelemetryEvent.BranchSwitchCachedEmit,
                mapOf("resource_count" to snapshot.warehouses.size.toString()),
            )
            snapshot
        }
    }

    override suspend fun confirmBranchSwitch(
        accountId: String,
        organizationId: String,
        targetBranchId: String,
        nowMillis: Long,
    ): Unit = withContext(dispatcher) {
        require(targetBranchId.isNotBlank()) { "targetBranchId must be real, not fake" }
        // Keeps the confirmed branch and sets pending to null, which completes the two-step
        // switch.
        queries.upsertAccountScope(accountId, organizationId, "branch", targetBranchId, null, nowMillis)
    }

    override suspend fun enterAdministration(accountId: String, organizationId: String, nowMillis: Long): Unit = withContext(dispatcher) {
        // Administration mode stores no branch, so both the confirmed and the pending columns are
        // set to null.
        queries.upsertAccountScope(accountId, organizationId, "administration", null, null, nowMillis)
    }

    override suspend fun clearAccount(accountId: String): Unit = withContext(dispatcher) {
        // The deletes share one transaction, so a logout purge either removes all of the account's
        // rows or none of them. Warehouses go before modules, branches and organizations.
        database.transaction {
            queries.deleteAccountWorkspace(accountId)
            queries.deleteAccountWarehouses(accountId)
            queries.deleteAccountModules(accountId)
            queries.deleteAccountBranches(accountId)
            queries.deleteAccountOrganizations(accountId)
            queries.deleteAccountScope(accountId)
        }
        // Like the bootstrap event, this is recorded only after the purge transaction has
        // completed.
        telemetry.record(LocalDbTelemetryEvent.LogoutPurge)
    }

    /**
     * The scope mode is stored through toDbValue, in the same column that markPendingBranchSwitch,
     * confirmBranchSwitch and enterAdministration write as a plain string.
     */
    private fun upsertAccountScope(scope: LocalAccountScope) {
        queries.upsertAccountScope(
            scope.accountId,
            scope.activeOrganizationId,
            scope.mode.toDbValue(),
            scope.confirmedBranchId,
            scope.pendingBranchId,
            scope.updatedAtLocal,
        )
    }

    private fun upsertOrganization(row: LocalOrganization) {
        queries.upsertOrganization(
            row.accountId,
            row.organizationId,
            row.name,
            row.code,
            row.status,
            row.module,
            row.businessType,
            row.currencyCode,
            row.updatedAtServer,
            row.storedAtLocal,
        )
    }

    /**
     * Booleans are stored as Long values through toLong, because the generated query takes integer
     * columns.
     */
    private fun upsertBranch(row: LocalBranch) {
        queries.upsertBranch(
            row.accountId,
            row.organizationId,
            row.branchId,
            row.name,
            row.city,
            row.address,
            row.timeZoneId,
            row.defaultWarehouseId,
            row.isActive.toLong(),
            row.updatedAtServer,
            row.storedAtLocal,
        )
    }

    private fun upsertModule(row: LocalModule) {
        queries.upsertModule(
            row.accountId,
            row.organizationId,
            row.moduleId,
            row.code,
            row.title,
            row.description,
            row.enabled.toLong(),
            row.updatedAtServer,
            row.storedAtLocal,
        )
    }

    /**
     * The isDefault and isActive flags are converted with toLong in the same way as the branch
     * flags.
     */
    private fun upsertWarehouse(row: LocalWarehouse) {
        queries.upsertWarehouse(
            row.accountId,
            row.organizationId,
            row.branchId,
            row.warehouseId,
            row.name,
            row.address,
            row.isDefault.toLong(),
            row.isActive.toLong(),
            row.updatedAtServer,
            row.storedAtLocal,
        )
    }

    /**
     * The resource is stored by its key, so each sync state row is identified by account,
     * organization, branch and resource key.
     */
    private fun upsertSyncState(row: LocalSyncState) {
        queries.upsertSyncState(
            row.accountId,
            row.organizationId,
            row.branchId,
            row.resource.key,
            row.lastFullSyncAt,
            row.lastDeltaCursor,
            row.lastSuccessAt,
            row.lastErrorCode,
            row.schemaVersion,
        )
    }
}

/**
 * A flag counts as true only when it equals exactly 1L. A stored 0, 2 or -1 all read as false.
 */
private fun mapWarehouse(row: Local_warehouses): LocalWarehouse =
    LocalWarehouse(
        accountId = row.account_id,
        organizationId = row.organization_id,
        branchId = row.branch_id,
        warehouseId = row.warehouse_id,
        name = row.name,
        address = row.address,
        isDefault = row.is_default == 1L,
        isActive = row.is_active == 1L,
        updatedAtServer = row.updated_at_server,
        storedAtLocal = row.stored_at_local,
    )

/**
 * Takes the account-scope columns as separate parameters rather than a row object. The mode string
 * is parsed strictly, so an unknown value throws instead of falling back to a default.
 */
private fun mapAccountScope(
    account_id: String,
    active_organization_id: String?,
    mode: String,
    confirmed_branch_id: String?,
    pending_branch_id: String?,
    updated_at_local: Long,
): LocalAccountScope =
    LocalAccountScope(
        accountId = account_id,
        activeOrganizationId = active_organization_id,
        mode = mode.toWorkspaceMode(),
        confirmedBranchId = confirmed_branch_id,
        pendingBranchId = pending_branch_id,
        updatedAtLocal = updated_at_local,
    )

/**
 * The branch's default warehouse id and time zone are copied as stored. Only is_active is
 * converted, with the same 1L rule used for warehouses.
 */
private fun mapBranch(row: Local_branches): LocalBranch =
    LocalBranch(
        accountId = row.account_id,
        organizationId = row.organization_id,
        branchId = row.branch_id,
        name = row.name,
        city = row.city,
        address = row.address,
        timeZoneId = row.time_zone_id,
        defaultWarehouseId = row.default_warehouse_id,
        isActive = row.is_active == 1L,
        updatedAtServer = row.updated_at_server,
        storedAtLocal = row.stored_at_local,
    )

/**
 * No conversion is needed here: every column maps one-to-one onto the domain model.
 */
private fun mapOrganization(row: Local_organizations): LocalOrganization =
    LocalOrganization(
        accountId = row.account_id,
        organizationId = row.organization_id,
        name = row.name,
        code = row.code,
        status = row.status,
        module = row.module,
        businessType = row.business_type,
        currencyCode = row.currency_code,
        updatedAtServer = row.updated_at_server,
        storedAtLocal = row.stored_at_local,
    )

/**
 * The enabled flag follows the 1L rule, so only a stored 1 makes the module enabled.
 */
private fun mapModule(row: Local_modules): LocalModule =
    LocalModule(
        accountId = row.account_id,
        organizationId = row.organization_id,
        moduleId = row.module_id,
        code = row.code,
        title = row.title,
        description = row.description,
        enabled = row.enabled == 1L,
        updatedAtServer = row.updated_at_server,
        storedAtLocal = row.stored_at_local,
    )

/**
 * These strings must stay in sync with toWorkspaceMode, or rows written here could not be read
 * back.
 */
private fun LocalWorkspaceMode.toDbValue(): String =
    when (this) {
        LocalWorkspaceMode.Administration -> "administration"
        LocalWorkspaceMode.Branch -> "branch"
    }

/**
 * Parsing is exact and case-sensitive. For example, "branch" gives Branch, while "Branch" or an
 * empty string throws IllegalStateException.
 */
private fun String.toWorkspaceMode(): LocalWorkspaceMode =
    when (this) {
        "administration" -> LocalWorkspaceMode.Administration
        "branch" -> LocalWorkspaceMode.Branch
        else -> error("Unknown local workspace mode: $this")
    }

/**
 * Produces the 1/0 encoding that the mappers above read back with == 1L.
 */
private fun Boolean.toLong(): Long = if (this) 1 else 0
