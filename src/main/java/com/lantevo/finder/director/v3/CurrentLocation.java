/*
 * Marks a LocationData instance as the device's own position and adds no fields.
 */
package com.lantevo.finder.director.v3;

public class CurrentLocation extends LocationData {
}
