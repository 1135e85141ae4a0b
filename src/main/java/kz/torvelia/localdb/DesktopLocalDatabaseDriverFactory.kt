/*
 * Builds a SQLite driver over a file in the user's home folder, creating any missing parent
 * folders and, on first use, the schema.
 */
package kz.torvelia.localdb

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.nio.file.Files
import java.nio.file.Path

class DesktopLocalDatabaseDriverFactory(
    private val databasePath: Path = defaultOptioDatabasePath(),
) : LocalDatabaseDriverFactory {
    override fun createDriver(): SqlDriver {
        Files.createDirectories(databasePath.toAbsolutePath().parent)
        // Checked before the driver opens, so the schema is created only for a file that did not
        // exist yet.
        val shouldCreate = Files.notExists(databasePath)
        val driver = JdbcSqliteDriver("jdbc:sqlite:$databasePath")
        if (shouldCreate) {
            OptioLocalDatabase.schema.create(driver)
        }
        return driver
    }
}

fun defaultOptioDatabasePath(): Path {
    val userHome = System.getProperty("user.home")
    return Path.of(userHome, ".optio", "workspace", "optio-workspace.db")
}
