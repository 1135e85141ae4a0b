/*
 * Row shape of a locally cached warehouse, with flags stored as Long 0/1 and timestamps as epoch
 * milliseconds.
 */
package kz.torvelia.localdb

data class Local_warehouses(
    val account_id: String,
    val organization_id: String,
    val branch_id: String,
    val warehouse_id: String,
    val name: String,
    val address: String,
    val is_default: Long,
    val is_active: Long,
    val updated_at_server: Long?,
    val stored_at_local: Long,
)
