/*
 * Stand-in for Firebase Remote Config's error (see FirebaseRemoteConfig).
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {
}
