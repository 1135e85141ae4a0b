/*
 * Sync progress for one resource per account, organization and branch; only schema_version and the
 * keys are non-null.
 */
package kz.torvelia.localdb

data class Local_sync_state(
    val account_id: String,
    val organization_id: String,
    val branch_id: String,
    val resource: String,
    val last_full_sync_at: Long?,
    val last_delta_cursor: String?,
    val last_success_at: Long?,
    val last_error_code: String?,
    val schema_version: Long
)
