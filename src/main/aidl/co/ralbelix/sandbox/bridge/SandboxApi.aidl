package co.ralbelix.sandbox.bridge;

import co.ralbelix.sandbox.bridge.SharedProfile;

// The sandbox app's service: the profile it keeps for the app with this package name.
interface SandboxApi {
    SharedProfile getSharedProfile(String packageName);
}
