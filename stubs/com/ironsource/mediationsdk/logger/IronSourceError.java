package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for ironSource's IronSourceError.
 */
public class IronSourceError {
}
