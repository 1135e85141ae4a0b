/*
 * Records sync progress for one resource within an account, organization and branch. The progress
 * fields are nullable, and schemaVersion defaults to 1.
 */
package kz.torvelia.localdb

data class LocalSyncState(
    val accountId: String,
    val organizationId: String,
    val branchId: String,
    val resource: LocalSyncResource,
    val lastFullSyncAt: Long?,
    val lastDeltaCursor: String?,
    val lastSuccessAt: Long?,
    val lastErrorCode: String?,
    val schemaVersion: Long = OPTIO_LOCAL_DB_SCHEMA_VERSION,
) {
    init {
        // Rejects empty or whitespace-only branch ids with IllegalArgumentException, so every
        // instance has a real branch.
        require(branchId.isNotBlank()) { "sync state requires a real branch id" }
    }
}
