/*
 * Stand-in for the old AdMob SDK, which no registry serves: only what ad.labs.sdk.admob calls.
 */
package com.google.ads;

/**
 * The size of a banner that the mediation host asks for.
 */
public class AdSize {
}
