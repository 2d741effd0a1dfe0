/*
 * Receives the sandbox's shared profile, or null when fetching it failed.
 */
package co.ralbelix.sandbox.bridge

internal interface OnSharedProfileReceivedListener {
    fun onSharedProfileReceived(profile: SharedProfile?)
}
