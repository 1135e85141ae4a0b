/*
 * Names the two workspace modes: administration or a branch.
 */
package kz.torvelia.localdb

enum class LocalWorkspaceMode {
    Administration,
    Branch,
}
