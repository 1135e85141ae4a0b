package kz.torvelia.localdb

/**
 * One organization record per account. The optional text fields default to empty strings,
 * currencyCode defaults to KZT, and storedAtLocal must always be supplied.
 */
data class LocalOrganization(
    val accountId: String,
    val organizationId: String,
    val name: String,
    val code: String = "",
    val status: String = "",
    val module: String = "",
    val businessType: String = "",
    val currencyCode: String = "KZT",
    val updatedAtServer: Long? = null,
    val storedAtLocal: Long,
)
