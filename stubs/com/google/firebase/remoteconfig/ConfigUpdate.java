/*
 * Stand-in for Firebase Remote Config's pushed update (see FirebaseRemoteConfig).
 */
package com.google.firebase.remoteconfig;

public class ConfigUpdate {
}
