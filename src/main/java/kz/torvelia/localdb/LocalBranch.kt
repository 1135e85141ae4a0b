/*
 * Describes one locally stored branch of an organization for an account; only the branch id is
 * checked, and the other text fields default to empty.
 */
package kz.torvelia.localdb

data class LocalBranch(
    val accountId: String,
    val organizationId: String,
    val branchId: String,
    val name: String,
    val city: String = "",
    val address: String = "",
    val timeZoneId: String = "Asia/Almaty",
    val defaultWarehouseId: String = "",
    val isActive: Boolean = true,
    val updatedAtServer: Long? = null,
    val storedAtLocal: Long,
) {
    init {
        require(branchId.isNotBlank()) { "branchId must be real, not fake" }
    }
}
