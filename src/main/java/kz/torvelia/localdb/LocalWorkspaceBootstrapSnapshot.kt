/*
 * Bundles all of one account's cached workspace lists so replaceBootstrap receives them together.
 */
package kz.torvelia.localdb

data class LocalWorkspaceBootstrapSnapshot(
    val accountId: String,
    val accountScope: LocalAccountScope,
    val organizations: List<LocalOrganization>,
    val branches: List<LocalBranch>,
    val modules: List<LocalModule>,
    val warehouses: List<LocalWarehouse>,
    val syncStates: List<LocalSyncState>,
)
