/*
 * Holds one account's local scope: the active organization, the mode, and the confirmed and
 * pending branches.
 */
package kz.torvelia.localdb

data class Local_account_scope(
    val account_id: String,
    val active_organization_id: String?,
    val mode: String,
    val confirmed_branch_id: String?,
    val pending_branch_id: String?,
    val updated_at_local: Long,
)
