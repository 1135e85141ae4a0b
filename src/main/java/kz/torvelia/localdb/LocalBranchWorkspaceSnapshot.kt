/*
 * Groups an account scope with its branches, modules and warehouses as one value.
 */
package kz.torvelia.localdb

data class LocalBranchWorkspaceSnapshot(
    val scope: LocalAccountScope,
    val branches: List<LocalBranch>,
    val modules: List<LocalModule>,
    val warehouses: List<LocalWarehouse>,
)
