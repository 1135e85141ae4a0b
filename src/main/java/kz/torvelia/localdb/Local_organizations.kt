/*
 * Immutable organization row scoped to an account; the server timestamp may be null, the local one
 * never is.
 */
package kz.torvelia.localdb

data class Local_organizations(
    val account_id: String,
    val organization_id: String,
    val name: String,
    val code: String,
    val status: String,
    val module: String,
    val business_type: String,
    val currency_code: String,
    val updated_at_server: Long?,
    val stored_at_local: Long
)
