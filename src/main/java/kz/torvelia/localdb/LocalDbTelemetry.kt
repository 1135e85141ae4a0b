/*
 * Receives local database and sync telemetry events with their attributes; the library's caller
 * hands in its own implementation, or NoOpLocalDbTelemetry.
 */
package kz.torvelia.localdb

interface LocalDbTelemetry {
    fun record(event: LocalDbTelemetryEvent, attributes: Map<String, String> = emptyMap())
}
