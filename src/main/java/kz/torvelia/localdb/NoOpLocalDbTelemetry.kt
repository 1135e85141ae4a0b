/*
 * Telemetry sink that drops every event and its attributes without doing anything.
 */
package kz.torvelia.localdb

object NoOpLocalDbTelemetry : LocalDbTelemetry {
    override fun record(event: LocalDbTelemetryEvent, attributes: Map<String, String>) = Unit
}
