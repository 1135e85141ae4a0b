/*
 * Data for one module of an organization under an account; only description and updatedAtServer
 * have defaults.
 */
package kz.torvelia.localdb

data class LocalModule(
    val accountId: String,
    val organizationId: String,
    val moduleId: String,
    val code: String,
    val title: String,
    val description: String = "",
    val enabled: Boolean,
    val updatedAtServer: Long? = null,
    val storedAtLocal: Long,
)
