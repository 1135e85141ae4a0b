/*
 * Holds the on-device SQLite cache of an account's workspace: organizations, branches, modules,
 * warehouses, the chosen scope and per-resource sync progress. The database class hands one driver
 * to both transaction support and the workspace queries. The nested schema object builds every
 * table and then every index. Rows are keyed first by account_id, so data from several signed-in
 * accounts can sit side by side.
 */
package kz.torvelia.localdb.localdb

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import kz.torvelia.localdb.OPTIO_LOCAL_DB_SCHEMA_VERSION
import kz.torvelia.localdb.OptioLocalDatabase
import kz.torvelia.localdb.WorkspaceQueries

/**
 * The same driver goes to TransacterImpl and to WorkspaceQueries, so queries run inside
 * transactions opened here use that one connection.
 */
internal class OptioLocalDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), OptioLocalDatabase {
  public override val workspaceQueries: WorkspaceQueries = WorkspaceQueries(driver)

  /**
   * Version 1 schema; create issues the table statements before the index statements because each
   * CREATE INDEX needs its table to exist already.
   */
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    public override val version: Long
      get() = OPTIO_LOCAL_DB_SCHEMA_VERSION

    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // One row per account. Mode 'administration' requires confirmed_branch_id to be NULL, and
      // mode 'branch' requires a non-empty one. For example, mode 'branch' with
      // confirmed_branch_id '' is rejected. pending_branch_id may be NULL but never an empty
      // string.
      driver.execute(null, """
          |CREATE TABLE local_account_scope (
          |  account_id TEXT NOT NULL PRIMARY KEY,
          |  active_organization_id TEXT,
          |  mode TEXT NOT NULL,
          |  confirmed_branch_id TEXT,
          |  pending_branch_id TEXT,
          |  updated_at_local INTEGER NOT NULL,
          |  CHECK (mode IN ('administration', 'branch')),
          |  CHECK (
          |    (mode = 'administration' AND confirmed_branch_id IS NULL) OR
          |    (mode = 'branch' AND confirmed_branch_id IS NOT NULL AND length(confirmed_branch_id) > 0)
          |  ),
          |  CHECK (pending_branch_id IS NULL OR length(pending_branch_id) > 0)
          |)
          """.trimMargin(), 0)
      // Most text columns default to an empty string and currency_code to 'KZT', so inserts may
      // omit them. updated_at_server stays NULL when no server time is known.
      driver.execute(null, """
          |CREATE TABLE local_organizations (
          |  account_id TEXT NOT NULL,
          |  organization_id TEXT NOT NULL,
          |  name TEXT NOT NULL,
          |  code TEXT NOT NULL DEFAULT '',
          |  status TEXT NOT NULL DEFAULT '',
          |  module TEXT NOT NULL DEFAULT '',
          |  business_type TEXT NOT NULL DEFAULT '',
          |  currency_code TEXT NOT NULL DEFAULT 'KZT',
          |  updated_at_server INTEGER,
          |  stored_at_local INTEGER NOT NULL,
          |  PRIMARY KEY (account_id, organization_id)
          |)
          """.trimMargin(), 0)
      // is_active defaults to 1, so a branch inserted without that column counts as active.
      driver.execute(null, """
          |CREATE TABLE local_branches (
          |  account_id TEXT NOT NULL,
          |  organization_id TEXT NOT NULL,
          |  branch_id TEXT NOT NULL,
          |  name TEXT NOT NULL,
          |  city TEXT NOT NULL DEFAULT '',
          |  address TEXT NOT NULL DEFAULT '',
          |  time_zone_id TEXT NOT NULL DEFAULT 'Asia/Almaty',
          |  default_warehouse_id TEXT NOT NULL DEFAULT '',
          |  is_active INTEGER NOT NULL DEFAULT 1,
          |  updated_at_server INTEGER,
          |  stored_at_local INTEGER NOT NULL,
          |  PRIMARY KEY (account_id, organization_id, branch_id)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE local_modules (
          |  account_id TEXT NOT NULL,
          |  organization_id TEXT NOT NULL,
          |  module_id TEXT NOT NULL,
          |  code TEXT NOT NULL,
          |  title TEXT NOT NULL,
          |  description TEXT NOT NULL DEFAULT '',
          |  enabled INTEGER NOT NULL DEFAULT 0,
          |  updated_at_server INTEGER,
          |  stored_at_local INTEGER NOT NULL,
          |  PRIMARY KEY (account_id, organization_id, module_id)
          |)
          """.trimMargin(), 0)
      // The CHECK rejects an empty branch_id, so every warehouse must belong to a real branch.
      driver.execute(null, """
          |CREATE TABLE local_warehouses (
          |  account_id TEXT NOT NULL,
          |  organization_id TEXT NOT NULL,
          |  branch_id TEXT NOT NULL,
          |  warehouse_id TEXT NOT NULL,
          |  name TEXT NOT NULL,
          |  address TEXT NOT NULL DEFAULT '',
          |  is_default INTEGER NOT NULL DEFAULT 0,
          |  is_active INTEGER NOT NULL DEFAULT 1,
          |  updated_at_server INTEGER,
          |  stored_at_local INTEGER NOT NULL,
          |  PRIMARY KEY (account_id, organization_id, branch_id, warehouse_id),
          |  CHECK (length(branch_id) > 0)
          |)
          """.trimMargin(), 0)
      // Holds one row per resource per branch scope. The sync timestamps, delta cursor and error
      // code stay NULL until a sync records them, while schema_version must always be supplied.
      driver.execute(null, """
          |CREATE TABLE local_sync_state (
          |  account_id TEXT NOT NULL,
          |  organization_id TEXT NOT NULL,
          |  branch_id TEXT NOT NULL,
          |  resource TEXT NOT NULL,
          |  last_full_sync_at INTEGER,
          |  last_delta_cursor TEXT,
          |  last_success_at INTEGER,
          |  last_error_code TEXT,
          |  schema_version INTEGER NOT NULL,
          |  PRIMARY KEY (account_id, organization_id, branch_id, resource),
          |  CHECK (length(branch_id) > 0)
          |)
          """.trimMargin(), 0)
      // account_id leads the index so one account's organizations can be found and read in name
      // order without scanning other accounts.
      driver.execute(null, """
          |CREATE INDEX idx_local_organizations_account
          |ON local_organizations(account_id, name)
          """.trimMargin(), 0)
      // The column order lets a lookup filter by account, organization and active flag, then read
      // rows already sorted by name.
      driver.execute(null, """
          |CREATE INDEX idx_local_branches_scope
          |ON local_branches(account_id, organization_id, is_active, name)
          """.trimMargin(), 0)
      // Serves filtering an organization's modules by the enabled flag, with results ordered by
      // code.
      driver.execute(null, """
          |CREATE INDEX idx_local_modules_scope
          |ON local_modules(account_id, organization_id, enabled, code)
          """.trimMargin(), 0)
      // Serves listing the active warehouses of one branch in name order.
      driver.execute(null, """
          |CREATE INDEX idx_local_warehouses_scope
          |ON local_warehouses(account_id, organization_id, branch_id, is_active, name)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE INDEX idx_local_sync_state_resource
          |ON local_sync_state(account_id, organization_id, branch_id, resource)
          """.trimMargin(), 0)
      // The driver call results are not inspected, and QueryResult.Unit is returned once all
      // statements have run.
      return QueryResult.Unit
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
