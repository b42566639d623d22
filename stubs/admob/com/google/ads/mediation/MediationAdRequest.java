/*
 * Stand-in for the old AdMob SDK, which no registry serves: only what ad.labs.sdk.admob calls.
 */
package com.google.ads.mediation;

/**
 * The mediation host's request, handed on to an adapter.
 */
public class MediationAdRequest {
}
