/*
 * Fixes which account, organization, mode and branches a local workspace is scoped to, and rejects
 * inconsistent combinations at construction.
 */
package kz.torvelia.localdb

data class LocalAccountScope(
    val accountId: String,
    val activeOrganizationId: String?,
    val mode: LocalWorkspaceMode,
    val confirmedBranchId: String?,
    val pendingBranchId: String?,
    val updatedAtLocal: Long,
) {
    init {
        require(accountId.isNotBlank()) { "accountId is required" }
        // Branch mode needs a non-blank confirmed branch, while administration mode needs it null;
        // any other mode accepts either.
        require(mode != LocalWorkspaceMode.Branch || !confirmedBranchId.isNullOrBlank()) {
            "branch mode requires a real confirmed branch id"
        }
        require(mode != LocalWorkspaceMode.Administration || confirmedBranchId == null) {
            "administration mode must not carry a branch id"
        }
        // A blank pending id fails, so null is the only way to say none.
        require(pendingBranchId == null || pendingBranchId.isNotBlank()) {
            "pending branch id must be absent or real"
        }
    }
}
