/*
 * Lists the syncable resource kinds, each paired with its lowercase string key.
 */
package kz.torvelia.localdb

enum class LocalSyncResource(val key: String) {
    Organizations("organizations"),
    Branches("branches"),
    Modules("modules"),
    Warehouses("warehouses"),
}
