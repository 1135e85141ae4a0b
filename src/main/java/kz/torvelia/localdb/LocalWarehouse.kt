/*
 * Holds one cached warehouse row keyed by account, organization, branch and warehouse ids.
 */
package kz.torvelia.localdb

data class LocalWarehouse(
    val accountId: String,
    val organizationId: String,
    val branchId: String,
    val warehouseId: String,
    val name: String,
    val address: String = "",
    val isDefault: Boolean = false,
    val isActive: Boolean = true,
    val updatedAtServer: Long? = null,
    val storedAtLocal: Long,
) {
    init {
        // Blank or whitespace-only branch ids throw IllegalArgumentException when the row is
        // built.
        require(branchId.isNotBlank()) { "warehouse rows require a real branch id" }
    }
}
