/*
 * Gives typed access to six local SQLite tables holding an account's scope, organizations,
 * branches, modules, warehouses and sync state. Each select method builds a Query object. Its
 * execute binds the key arguments, runs a fixed SELECT and passes every cursor row through a
 * mapper into either a caller-chosen type or the matching row class. Upserts and deletes run one
 * statement each through the shared driver, then call notifyQueries with the one table they
 * touched, which wakes any Query listening on that table name. No method groups statements, so
 * refreshing or clearing several tables as one step needs the inherited transaction block around
 * the calls.
 */
package kz.torvelia.localdb

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Passes the driver to TransacterImpl and reads it back as driver in every method and inner query
 * class. All tables share this one driver, including their listeners and the statements tagged
 * with the integer identifiers used below.
 */
class WorkspaceQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Mapper arguments follow the SELECT column order in SelectAccountScopeQuery, from 0 account_id
   * to 5 updated_at_local. Columns read with !! must hold a value, so a NULL mode throws
   * NullPointerException before the mapper runs. The active organization id and both branch ids
   * reach the mapper as null when unset.
   */
  public fun <T : Any> selectAccountScope(account_id: String, mapper: (
    account_id: String,
    active_organization_id: String?,
    mode: String,
    confirmed_branch_id: String?,
    pending_branch_id: String?,
    updated_at_local: Long,
  ) -> T): Query<T> = SelectAccountScopeQuery(account_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!
    )
  }

  /**
   * Forwards the six values unchanged into Local_account_scope. The trailing underscore on
   * account_id_ only keeps the lambda parameter from shadowing the method argument.
   */
  public fun selectAccountScope(account_id: String): Query<Local_account_scope> = selectAccountScope(account_id) { account_id_, active_organization_id, mode, confirmed_branch_id, pending_branch_id, updated_at_local ->
    Local_account_scope(
      account_id_,
      active_organization_id,
      mode,
      confirmed_branch_id,
      pending_branch_id,
      updated_at_local
    )
  }

  /**
   * Reads ten columns by position in SELECT order. Only updated_at_server at index 8 may be null,
   * and every other column is asserted non-null. Rows arrive already sorted by name without regard
   * to letter case.
   */
  public fun <T : Any> selectOrganizations(account_id: String, mapper: (
    account_id: String,
    organization_id: String,
    name: String,
    code: String,
    status: String,
    module: String,
    business_type: String,
    currency_code: String,
    updated_at_server: Long?,
    stored_at_local: Long,
  ) -> T): Query<T> = SelectOrganizationsQuery(account_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8),
      cursor.getLong(9)!!
    )
  }

  /**
   * Default mapping into Local_organizations; the positional order of the lambda parameters must
   * match the constructor's.
   */
  public fun selectOrganizations(account_id: String): Query<Local_organizations> = selectOrganizations(account_id) { account_id_, organization_id, name, code, status, module, business_type, currency_code, updated_at_server, stored_at_local ->
    Local_organizations(
      account_id_,
      organization_id,
      name,
      code,
      status,
      module,
      business_type,
      currency_code,
      updated_at_server,
      stored_at_local
    )
  }

  /**
   * is_active at index 8 arrives as a Long, not a Boolean, and the caller gives it meaning. Only
   * updated_at_server is nullable; a NULL in any other column throws during mapping.
   */
  public fun <T : Any> selectBranches(
    account_id: String,
    organization_id: String,
    mapper: (
      account_id: String,
      organization_id: String,
      branch_id: String,
      name: String,
      city: String,
      address: String,
      time_zone_id: String,
      default_warehouse_id: String,
      is_active: Long,
      updated_at_server: Long?,
      stored_at_local: Long,
    ) -> T,
  ): Query<T> = SelectBranchesQuery(account_id, organization_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9),
      cursor.getLong(10)!!
    )
  }

  /**
   * Default mapping into Local_branches, with account_id_ and organization_id_ renamed to avoid
   * shadowing the arguments.
   */
  public fun selectBranches(account_id: String, organization_id: String): Query<Local_branches> = selectBranches(account_id, organization_id) { account_id_, organization_id_, branch_id, name, city, address, time_zone_id, default_warehouse_id, is_active, updated_at_server, stored_at_local ->
    Local_branches(
      account_id_,
      organization_id_,
      branch_id,
      name,
      city,
      address,
      time_zone_id,
      default_warehouse_id,
      is_active,
      updated_at_server,
      stored_at_local
    )
  }

  /**
   * enabled at index 6 arrives as a Long. The rows come ordered by enabled descending and then by
   * title, so with 1/0 flags the enabled modules come first.
   */
  public fun <T : Any> selectModules(account_id: String, organization_id: String, mapper: (
    account_id: String,
    organization_id: String,
    module_id: String,
    code: String,
    title: String,
    description: String,
    enabled: Long,
    updated_at_server: Long?,
    stored_at_local: Long,
  ) -> T): Query<T> = SelectModulesQuery(account_id, organization_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7),
      cursor.getLong(8)!!
    )
  }

  /**
   * Default mapping into Local_modules, passing all nine values in column order.
   */
  public fun selectModules(account_id: String, organization_id: String): Query<Local_modules> =
      selectModules(account_id, organization_id) { account_id_, organization_id_, module_id, code,
      title, description, enabled, updated_at_server, stored_at_local ->
    Local_modules(
      account_id_,
      organization_id_,
      module_id,
      code,
      title,
      description,
      enabled,
      updated_at_server,
      stored_at_local
    )
  }

  /**
   * Both is_default and is_active are Longs read with !!. updated_at_server is the only column
   * allowed to be NULL.
   */
  public fun <T : Any> selectWarehouses(
    account_id: String,
    organization_id: String,
    branch_id: String,
    mapper: (
      account_id: String,
      organization_id: String,
      branch_id: String,
      warehouse_id: String,
      name: String,
      address: String,
      is_default: Long,
      is_active: Long,
      updated_at_server: Long?,
      stored_at_local: Long,
    ) -> T,
  ): Query<T> = SelectWarehousesQuery(account_id, organization_id, branch_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getLong(9)!!
    )
  }

  /**
   * Default mapping into Local_warehouses for the rows of one branch.
   */
  public fun selectWarehouses(
    account_id: String,
    organization_id: String,
    branch_id: String,
  ): Query<Local_warehouses> = selectWarehouses(account_id, organization_id, branch_id) {
      // The three key values come back from the row and are renamed with underscores, so they
      // never shadow the arguments used for binding.
      account_id_, organization_id_, branch_id_, warehouse_id, name, address, is_default, is_active,
      updated_at_server, stored_at_local ->
    Local_warehouses(
      account_id_,
      organization_id_,
      branch_id_,
      warehouse_id,
      name,
      address,
      is_default,
      is_active,
      updated_at_server,
      stored_at_local
    )
  }

  /**
   * Keys on four strings and returns at most the rows that match all of them. Four progress fields
   * may be null, while schema_version at index 8 must not be. When nothing matches,
   * executeAsOneOrNull gives null and executeAsOne throws.
   */
  public fun <T : Any> selectSyncState(
    account_id: String,
    organization_id: String,
    branch_id: String,
    resource: String,
    mapper: (
      account_id: String,
      organization_id: String,
      branch_id: String,
      resource: String,
      last_full_sync_at: Long?,
      last_delta_cursor: String?,
      last_success_at: Long?,
      last_error_code: String?,
      schema_version: Long,
    ) -> T,
  ): Query<T> = SelectSyncStateQuery(account_id, organization_id, branch_id, resource) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getLong(8)!!
    )
  }

  /**
   * Default mapping into Local_sync_state, with all four key columns renamed to avoid shadowing.
   */
  public fun selectSyncState(
    account_id: String,
    organization_id: String,
    branch_id: String,
    resource: String,
  ): Query<Local_sync_state> = selectSyncState(account_id, organization_id, branch_id, resource) {
      account_id_, organization_id_, branch_id_, resource_, last_full_sync_at, last_delta_cursor,
      last_success_at, last_error_code, schema_version ->
    Local_sync_state(
      account_id_,
      organization_id_,
      branch_id_,
      resource_,
      last_full_sync_at,
      last_delta_cursor,
      last_success_at,
      last_error_code,
      schema_version
    )
  }

  /**
   * INSERT OR REPLACE makes SQLite delete any row this one collides with on a unique or primary
   * key, then insert the new row. Every column therefore takes the value passed here: passing null
   * for pending_branch_id clears it rather than keeping the stored one.
   */
  public fun upsertAccountScope(
    account_id: String,
    active_organization_id: String?,
    mode: String,
    confirmed_branch_id: String?,
    pending_branch_id: String?,
    updated_at_local: Long,
  ): QueryResult<Long> {
    // The integer identifies this statement to the driver and is reused for notifyQueries below.
    // The 6 must equal the number of ? placeholders, which the binds fill at indexes 0 to 5.
    val result = driver.execute(-1223380552, """
        |INSERT OR REPLACE INTO local_account_scope(
        |  account_id,
        |  active_organization_id,
        |  mode,
        |  confirmed_branch_id,
        |  pending_branch_id,
        |  updated_at_local
        |) VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          // Bind indexes follow the column list order. Swapping two binds of the same type would
          // store values in the wrong columns without any error.
          bindString(0, account_id)
          // A null argument here binds SQL NULL, which is how an unset active organization is
          // stored.
          bindString(1, active_organization_id)
          bindString(2, mode)
          bindString(3, confirmed_branch_id)
          bindString(4, pending_branch_id)
          bindLong(5, updated_at_local)
        }
    // Runs only after execute returns, so listeners re-query a table that already holds the new
    // row. If execute throws, no notification is sent. Inside a transaction the notification waits
    // for commit.
    notifyQueries(-1223380552) { emit ->
      emit("local_account_scope")
    }
    // Returns the driver's result for the statement unchanged, normally the count of changed rows.
    return result
  }

  /**
   * Applies the same whole-row replace to local_organizations. A null updated_at_server is stored
   * as NULL and comes back as null from selectOrganizations.
   */
  public fun upsertOrganization(
    account_id: String,
    organization_id: String,
    name: String,
    code: String,
    status: String,
    module: String,
    business_type: String,
    currency_code: String,
    updated_at_server: Long?,
    stored_at_local: Long,
  ): QueryResult<Long> {
    // Binds ten placeholders, indexes 0 to 9, in the order of the column list.
    val result = driver.execute(-1124301116, """
        |INSERT OR REPLACE INTO local_organizations(
        |  account_id,
        |  organization_id,
        |  name,
        |  code,
        |  status,
        |  module,
        |  business_type,
        |  currency_code,
        |  updated_at_server,
        |  stored_at_local
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) {
          bindString(0, account_id)
          bindString(1, organization_id)
          bindString(2, name)
          bindString(3, code)
          bindString(4, status)
          bindString(5, module)
          bindString(6, business_type)
          bindString(7, currency_code)
          // bindLong accepts the nullable Long and binds NULL when it is null.
          bindLong(8, updated_at_server)
          bindLong(9, stored_at_local)
        }
    // Announces only local_organizations, so branch and module queries for the same organization
    // are not re-run by this write.
    notifyQueries(-1124301116) { emit ->
      emit("local_organizations")
    }
    return result
  }

  /**
   * Replaces one branch row and stores is_active and the default warehouse id exactly as given.
   * The warehouse row itself is neither checked nor written here.
   */
  public fun upsertBranch(
    account_id: String,
    organization_id: String,
    branch_id: String,
    name: String,
    city: String,
    address: String,
    time_zone_id: String,
    default_warehouse_id: String,
    is_active: Long,
    updated_at_server: Long?,
    stored_at_local: Long,
  ): QueryResult<Long> {
    // Eleven placeholders, bound below at indexes 0 to 10.
    val result = driver.execute(-2043052045, """
        |INSERT OR REPLACE INTO local_branches(
        |  account_id,
        |  organization_id,
        |  branch_id,
        |  name,
        |  city,
        |  address,
        |  time_zone_id,
        |  default_warehouse_id,
        |  is_active,
        |  updated_at_server,
        |  stored_at_local
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 11) {
          bindString(0, account_id)
          bindString(1, organization_id)
          bindString(2, branch_id)
          bindString(3, name)
          bindString(4, city)
          bindString(5, address)
          bindString(6, time_zone_id)
          bindString(7, default_warehouse_id)
          // selectBranches sorts on this numeric value, so any value above 1 would sort ahead of
          // 1.
          bindLong(8, is_active)
          bindLong(9, updated_at_server)
          bindLong(10, stored_at_local)
        }
    // Only branch queries are woken; warehouse queries for this branch stay as they were.
    notifyQueries(-2043052045) { emit ->
      emit("local_branches")
    }
    return result
  }

  /**
   * Replaces one module row of an organization, including its enabled flag and description.
   */
  public fun upsertModule(
    account_id: String,
    organization_id: String,
    module_id: String,
    code: String,
    title: String,
    description: String,
    enabled: Long,
    updated_at_server: Long?,
    stored_at_local: Long,
  ): QueryResult<Long> {
    // Nine placeholders, bound at indexes 0 to 8.
    val result = driver.execute(-1730805571, """
        |INSERT OR REPLACE INTO local_modules(
        |  account_id,
        |  organization_id,
        |  module_id,
        |  code,
        |  title,
        |  description,
        |  enabled,
        |  updated_at_server,
        |  stored_at_local
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindString(0, account_id)
          bindString(1, organization_id)
          bindString(2, module_id)
          bindString(3, code)
          bindString(4, title)
          bindString(5, description)
          // enabled is stored as given, and selectModules orders by it descending.
          bindLong(6, enabled)
          bindLong(7, updated_at_server)
          bindLong(8, stored_at_local)
        }
    notifyQueries(-1730805571) { emit ->
      emit("local_modules")
    }
    return result
  }

  /**
   * Replaces one warehouse row under an account, organization and branch.
   */
  public fun upsertWarehouse(
    account_id: String,
    organization_id: String,
    branch_id: String,
    warehouse_id: String,
    name: String,
    address: String,
    is_default: Long,
    is_active: Long,
    updated_at_server: Long?,
    stored_at_local: Long,
  ): QueryResult<Long> {
    // Ten placeholders; the column list and the bind order below must stay aligned.
    val result = driver.execute(-1791790382, """
        |INSERT OR REPLACE INTO local_warehouses(
        |  account_id,
        |  organization_id,
        |  branch_id,
        |  warehouse_id,
        |  name,
        |  address,
        |  is_default,
        |  is_active,
        |  updated_at_server,
        |  stored_at_local
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) {
          bindString(0, account_id)
          bindString(1, organization_id)
          bindString(2, branch_id)
          bindString(3, warehouse_id)
          bindString(4, name)
          bindString(5, address)
          // This statement does not reset is_default on the branch's other warehouses. Several
          // rows flagged 1 would all sort to the front of selectWarehouses.
          bindLong(6, is_default)
          bindLong(7, is_active)
          bindLong(8, updated_at_server)
          bindLong(9, stored_at_local)
        }
    // Only local_warehouses listeners are notified.
    notifyQueries(-1791790382) { emit ->
      emit("local_warehouses")
    }
    return result
  }

  /**
   * The replace writes every column, so recording a failure while keeping progress means passing
   * the old values back in. For example, after a stored cursor "c1", writing last_error_code with
   * last_delta_cursor null erases "c1". A caller wanting to keep it reads selectSyncState first
   * and passes "c1" again.
   */
  public fun upsertSyncState(
    account_id: String,
    organization_id: String,
    branch_id: String,
    resource: String,
    last_full_sync_at: Long?,
    last_delta_cursor: String?,
    last_success_at: Long?,
    last_error_code: String?,
    schema_version: Long,
  ): QueryResult<Long> {
    // Nine placeholders mixing string and long binds; each bind's type must match its column's
    // slot in the list.
    val result = driver.execute(689265349, """
        |INSERT OR REPLACE INTO local_sync_state(
        |  account_id,
        |  organization_id,
        |  branch_id,
        |  resource,
        |  last_full_sync_at,
        |  last_delta_cursor,
        |  last_success_at,
        |  last_error_code,
        |  schema_version
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          bindString(0, account_id)
          bindString(1, organization_id)
          bindString(2, branch_id)
          bindString(3, resource)
          // Nullable timestamps bind NULL when absent and return as null from selectSyncState.
          bindLong(4, last_full_sync_at)
          bindString(5, last_delta_cursor)
          bindLong(6, last_success_at)
          bindString(7, last_error_code)
          bindLong(8, schema_version)
        }
    // Every sync-state query is woken, whatever its four keys.
    notifyQueries(689265349) { emit ->
      emit("local_sync_state")
    }
    return result
  }

  /**
   * Removes only local_branches rows matching both keys. This statement leaves warehouses and sync
   * state for those branches in place; the branch-level deletes below clear them separately.
   */
  public fun deleteBranchesForOrganization(account_id: String, organization_id: String): QueryResult<Long> {
    // The returned result carries the driver's count of removed rows, which is 0 when nothing
    // matched.
    val result = driver.execute(1400123007, """
        |DELETE FROM local_branches
        |WHERE account_id = ?
        |  AND organization_id = ?
        """.trimMargin(), 2) {
          bindString(0, account_id)
          bindString(1, organization_id)
        }
    notifyQueries(1400123007) { emit ->
      emit("local_branches")
    }
    return result
  }

  /**
   * Removes every module row of one organization under the account, leaving its branches and the
   * organization row in place.
   */
  public fun deleteModulesForOrganization(account_id: String, organization_id: String): QueryResult<Long> {
    val result = driver.execute(874830306, """
        |DELETE FROM local_modules
        |WHERE account_id = ?
        |  AND organization_id = ?
        """.trimMargin(), 2) {
          bindString(0, account_id)
          bindString(1, organization_id)
        }
    notifyQueries(874830306) { emit ->
      emit("local_modules")
    }
    return result
  }

  /**
   * Clears one branch's warehouses. Typically done before re-inserting a fresh warehouse list with
   * upsertWarehouse, so rows the new list omits do not linger.
   */
  public fun deleteWarehousesForBranch(
    account_id: String,
    organization_id: String,
    branch_id: String,
  ): QueryResult<Long> {
    val result = driver.execute(682463982, """
        |DELETE FROM local_warehouses
        |WHERE account_id = ?
        |  AND organization_id = ?
        |  AND branch_id = ?
        """.trimMargin(), 3) {
          bindString(0, account_id)
          bindString(1, organization_id)
          bindString(2, branch_id)
        }
    notifyQueries(682463982) { emit ->
      emit("local_warehouses")
    }
    return result
  }

  /**
   * Removes the sync rows of every resource of the branch. A later selectSyncState for any of
   * those resources then yields no row.
   */
  public fun deleteSyncStateForBranch(
    account_id: String,
    organization_id: String,
    branch_id: String,
  ): QueryResult<Long> {
    val result = driver.execute(-802489342, """
        |DELETE FROM local_sync_state
        |WHERE account_id = ?
        |  AND organization_id = ?
        |  AND branch_id = ?
        """.trimMargin(), 3) {
          bindString(0, account_id)
          bindString(1, organization_id)
          bindString(2, branch_id)
        }
    notifyQueries(-802489342) { emit ->
      emit("local_sync_state")
    }
    return result
  }

  /**
   * Deletes every local_sync_state row of the account, across all organizations, branches and
   * resources. The other five tables are cleared only by the separate deleteAccount methods below.
   */
  public fun deleteAccountWorkspace(account_id: String): QueryResult<Long> {
    val result = driver.execute(-1668808075, """
        |DELETE FROM local_sync_state
        |WHERE account_id = ?
        """.trimMargin(), 1) {
          bindString(0, account_id)
        }
    notifyQueries(-1668808075) { emit ->
      emit("local_sync_state")
    }
    return result
  }

  /**
   * Deletes every warehouse row of the account, across all organizations and branches.
   */
  public fun deleteAccountWarehouses(account_id: String): QueryResult<Long> {
    val result = driver.execute(-2004171728, """
        |DELETE FROM local_warehouses
        |WHERE account_id = ?
        """.trimMargin(), 1) {
          bindString(0, account_id)
        }
    notifyQueries(-2004171728) { emit ->
      emit("local_warehouses")
    }
    return result
  }

  /**
   * Deletes every module row of the account, across all of its organizations.
   */
  public fun deleteAccountModules(account_id: String): QueryResult<Long> {
    val result = driver.execute(40187239, """
        |DELETE FROM local_modules
        |WHERE account_id = ?
        """.trimMargin(), 1) {
          bindString(0, account_id)
        }
    notifyQueries(40187239) { emit ->
      emit("local_modules")
    }
    return result
  }

  /**
   * Deletes every branch row of the account; its warehouses go only through
   * deleteAccountWarehouses.
   */
  public fun deleteAccountBranches(account_id: String): QueryResult<Long> {
    val result = driver.execute(1824653296, """
        |DELETE FROM local_branches
        |WHERE account_id = ?
        """.trimMargin(), 1) {
          bindString(0, account_id)
        }
    notifyQueries(1824653296) { emit ->
      emit("local_branches")
    }
    return result
  }

  /**
   * Deletes every organization row of the account. Running it with the other account deletes
   * inside one transaction leaves no committed state where branches outlive their organization.
   */
  public fun deleteAccountOrganizations(account_id: String): QueryResult<Long> {
    val result = driver.execute(1493884800, """
        |DELETE FROM local_organizations
        |WHERE account_id = ?
        """.trimMargin(), 1) {
          bindString(0, account_id)
        }
    notifyQueries(1493884800) { emit ->
      emit("local_organizations")
    }
    return result
  }

  /**
   * Deletes the account's scope row, so a later selectAccountScope for it yields no row.
   */
  public fun deleteAccountScope(account_id: String): QueryResult<Long> {
    val result = driver.execute(-785824716, """
        |DELETE FROM local_account_scope
        |WHERE account_id = ?
        """.trimMargin(), 1) {
          bindString(0, account_id)
        }
    notifyQueries(-785824716) { emit ->
      emit("local_account_scope")
    }
    return result
  }

  /**
   * Declared inner so it can reach the outer driver. The account_id value is fixed for the
   * object's lifetime, and each execute re-runs the SELECT with it.
   */
  private inner class SelectAccountScopeQuery<out T : Any>(
    public val account_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers the listener under the table name only. A write to local_account_scope for any
     * account wakes it, and the query re-runs even if its own row is unchanged.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("local_account_scope", listener = listener)
    }

    /**
     * Must name the same table as addListener, or the listener stays registered after removal.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("local_account_scope", listener = listener)
    }

    /**
     * The 1 is the placeholder count and must match the single bind below.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1336443397, """
    |SELECT local_account_scope.account_id, local_account_scope.active_organization_id, local_account_scope.mode, local_account_scope.confirmed_branch_id, local_account_scope.pending_branch_id, local_account_scope.updated_at_local
    |FROM local_account_scope
    |WHERE account_id = ?
    """.trimMargin(), mapper, 1) {
      // Binds the value captured when the Query was built, not one passed to execute.
      bindString(0, account_id)
    }

    /**
     * Gives a readable label for logs and debugging instead of the default object text.
     */
    override fun toString(): String = "workspace.sq:selectAccountScope"
  }

  /**
   * Holds the account key for the organization list. Any organization write re-runs it.
   */
  private inner class SelectOrganizationsQuery<out T : Any>(
    public val account_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("local_organizations", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("local_organizations", listener = listener)
    }

    /**
     * NOCASE compares ASCII letters without regard to case. "alpha", "Bravo" and "charlie" sort in
     * that order, where plain binary order would put "Bravo" first. Non-ASCII letters still
     * compare by code value.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1551534978, """
    |SELECT local_organizations.account_id, local_organizations.organization_id, local_organizations.name, local_organizations.code, local_organizations.status, local_organizations.module, local_organizations.business_type, local_organizations.currency_code, local_organizations.updated_at_server, local_organizations.stored_at_local
    |FROM local_organizations
    |WHERE account_id = ?
    |ORDER BY name COLLATE NOCASE
    """.trimMargin(), mapper, 1) {
      bindString(0, account_id)
    }

    /**
     * Label used when the query is printed.
     */
    override fun toString(): String = "workspace.sq:selectOrganizations"
  }

  /**
   * Holds both key values for one organization's branch list.
   */
  private inner class SelectBranchesQuery<out T : Any>(
    public val account_id: String,
    public val organization_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("local_branches", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("local_branches", listener = listener)
    }

    /**
     * With rows (1,"b"), (0,"A") and (1,"C"), the order is (1,"b"), (1,"C"), (0,"A"): the flag
     * decides first, then the case-folded name.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1414748846, """
    |SELECT local_branches.account_id, local_branches.organization_id, local_branches.branch_id, local_branches.name, local_branches.city, local_branches.address, local_branches.time_zone_id, local_branches.default_warehouse_id, local_branches.is_active, local_branches.updated_at_server, local_branches.stored_at_local
    |FROM local_branches
    |WHERE account_id = ?
    |  AND organization_id = ?
    |ORDER BY is_active DESC, name COLLATE NOCASE
    """.trimMargin(), mapper, 2) {
      bindString(0, account_id)
      bindString(1, organization_id)
    }

    /**
     * Label used when the query is printed.
     */
    override fun toString(): String = "workspace.sq:selectBranches"
  }

  /**
   * Holds both key values for one organization's module list.
   */
  private inner class SelectModulesQuery<out T : Any>(
    public val account_id: String,
    public val organization_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("local_modules", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("local_modules", listener = listener)
    }

    /**
     * Enabled modules come first, each group sorted by title without regard to case. For example,
     * (1,"pos"), (0,"Audit") and (1,"Crm") come back as (1,"Crm"), (1,"pos"), (0,"Audit").
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1912698135, """
    |SELECT local_modules.account_id, local_modules.organization_id, local_modules.module_id, local_modules.code, local_modules.title, local_modules.description, local_modules.enabled, local_modules.updated_at_server, local_modules.stored_at_local
    |FROM local_modules
    |WHERE account_id = ?
    |  AND organization_id = ?
    |ORDER BY enabled DESC, title COLLATE NOCASE
    """.trimMargin(), mapper, 2) {
      bindString(0, account_id)
      bindString(1, organization_id)
    }

    override fun toString(): String = "workspace.sq:selectModules"
  }

  /**
   * Holds all three key values for one branch's warehouse list.
   */
  private inner class SelectWarehousesQuery<out T : Any>(
    public val account_id: String,
    public val organization_id: String,
    public val branch_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("local_warehouses", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("local_warehouses", listener = listener)
    }

    /**
     * Sorts on three levels: default flag, then active flag, then name. An inactive default
     * warehouse still comes before an active non-default one.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-785356946, """
    |SELECT local_warehouses.account_id, local_warehouses.organization_id, local_warehouses.branch_id, local_warehouses.warehouse_id, local_warehouses.name, local_warehouses.address, local_warehouses.is_default, local_warehouses.is_active, local_warehouses.updated_at_server, local_warehouses.stored_at_local
    |FROM local_warehouses
    |WHERE account_id = ?
    |  AND organization_id = ?
    |  AND branch_id = ?
    |ORDER BY is_default DESC, is_active DESC, name COLLATE NOCASE
    """.trimMargin(), mapper, 3) {
      bindString(0, account_id)
      bindString(1, organization_id)
      bindString(2, branch_id)
    }

    /**
     * Label used when the query is printed.
     */
    override fun toString(): String = "workspace.sq:selectWarehouses"
  }

  /**
   * Holds four key values identifying one sync record for a resource.
   */
  private inner class SelectSyncStateQuery<out T : Any>(
    public val account_id: String,
    public val organization_id: String,
    public val branch_id: String,
    public val resource: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Any sync-state write or delete, for any key, re-runs this query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("local_sync_state", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("local_sync_state", listener = listener)
    }

    /**
     * Has no ORDER BY because all four keys are matched exactly. The result is read as a single
     * row or none.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2116340328, """
    |SELECT local_sync_state.account_id, local_sync_state.organization_id, local_sync_state.branch_id, local_sync_state.resource, local_sync_state.last_full_sync_at, local_sync_state.last_delta_cursor, local_sync_state.last_success_at, local_sync_state.last_error_code, local_sync_state.schema_version
    |FROM local_sync_state
    |WHERE account_id = ?
    |  AND organization_id = ?
    |  AND branch_id = ?
    |  AND resource = ?
    """.trimMargin(), mapper, 4) {
      bindString(0, account_id)
      bindString(1, organization_id)
      bindString(2, branch_id)
      bindString(3, resource)
    }

    /**
     * Label used when the query is printed.
     */
    override fun toString(): String = "workspace.sq:selectSyncState"
  }
}
