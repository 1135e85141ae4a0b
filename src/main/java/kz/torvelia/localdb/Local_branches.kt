/*
 * Caches one branch row, keyed by account, organization and branch. is_active is stored as a Long,
 * and updated_at_server may be null.
 */
package kz.torvelia.localdb

data class Local_branches(
    val account_id: String,
    val organization_id: String,
    val branch_id: String,
    val name: String,
    val city: String,
    val address: String,
    val time_zone_id: String,
    val default_warehouse_id: String,
    val is_active: Long,
    val updated_at_server: Long?,
    val stored_at_local: Long,
)
