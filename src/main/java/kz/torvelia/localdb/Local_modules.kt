/*
 * Immutable row for a module scoped to an account and organization, with server and local
 * timestamps.
 */
package kz.torvelia.localdb

data class Local_modules(
    val account_id: String,
    val organization_id: String,
    val module_id: String,
    val code: String,
    val title: String,
    val description: String,
    val enabled: Long,
    val updated_at_server: Long?,
    val stored_at_local: Long
)
