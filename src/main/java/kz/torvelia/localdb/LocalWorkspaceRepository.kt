/*
 * Declares local storage for an account's workspace data as Flow observers, one-shot suspend reads
 * and suspend writes. Scoping narrows step by step: organizations by account, branches and modules
 * by organization, warehouses by branch. Writes cover bulk replacement, branch switching and
 * clearing an account.
 */
package kz.torvelia.localdb

import kotlinx.coroutines.flow.Flow

interface LocalWorkspaceRepository {
    fun observeAccountScope(accountId: String): Flow<LocalAccountScope?>
    fun observeOrganizations(accountId: String): Flow<List<LocalOrganization>>
    fun observeBranches(accountId: String, organizationId: String): Flow<List<LocalBranch>>
    fun observeModules(accountId: String, organizationId: String): Flow<List<LocalModule>>
    fun observeWarehouses(accountId: String, organizationId: String, branchId: String): Flow<List<LocalWarehouse>>
    /**
     * These getters take the same scoping ids as the observers above but return one result instead
     * of a stream.
     */
    suspend fun getAccountScope(accountId: String): LocalAccountScope?
    suspend fun getOrganizations(accountId: String): List<LocalOrganization>
    suspend fun getBranches(accountId: String, organizationId: String): List<LocalBranch>
    suspend fun getModules(accountId: String, organizationId: String): List<LocalModule>
    suspend fun getWarehouses(accountId: String, organizationId: String, branchId: String): List<LocalWarehouse>
    suspend fun replaceBootstrap(snapshot: LocalWorkspaceBootstrapSnapshot)
    /**
     * The current time comes in as nowMillis rather than being read inside, and the branch
     * workspace snapshot is returned.
     */
    suspend fun markPendingBranchSwitch(accountId: String, organizationId: String, targetBranchId: String, nowMillis: Long): LocalBranchWorkspaceSnapshot
    suspend fun confirmBranchSwitch(accountId: String, organizationId: String, targetBranchId: String, nowMillis: Long)
    suspend fun enterAdministration(accountId: String, organizationId: String, nowMillis: Long)
    suspend fun clearAccount(accountId: String)
}
