/*
 * Stand-in for the Urban Airship push SDK's preference adapter (see UAirship): the app only holds
 * one.
 */
package com.urbanairship.preference;

public class UAPreferenceAdapter {
}
