/*
 * Turns SQLDelight row types into the Local* domain models the repository hands out, and converts
 * values between their stored and domain forms. Integer flag columns become Booleans by comparing
 * with 1L, and the workspace mode is stored as a lowercase string. Server timestamps may be null
 * when the row has no server time, while local timestamps are always present.
 */
package kz.torvelia.localdb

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
        updatedAtServerEpochMilliseconds = row.updated_at_server,
        storedAtLocalEpochMilliseconds = row.stored_at_local,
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
        activeMode = mode.toWorkspaceMode(),
        confirmedActiveBranchId = confirmed_branch_id,
        pendingActiveBranchId = pending_branch_id,
        updatedAtLocalEpochMilliseconds = updated_at_local,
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
        updatedAtServerEpochMilliseconds = row.updated_at_server,
        storedAtLocalEpochMilliseconds = row.stored_at_local,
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
        updatedAtServerEpochMilliseconds = row.updated_at_server,
        storedAtLocalEpochMilliseconds = row.stored_at_local,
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
        updatedAtServerEpochMilliseconds = row.updated_at_server,
        storedAtLocalEpochMilliseconds = row.stored_at_local,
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
