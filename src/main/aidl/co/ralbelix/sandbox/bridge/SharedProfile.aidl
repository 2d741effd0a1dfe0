package co.ralbelix.sandbox.bridge;

parcelable SharedProfile;
