/* Stand-in for Facebook Audience Network (not served here): an ad. */
package com.facebook.ads;

/**
 * This stub declares no methods, unlike Audience Network's Ad, which declares destroy and
 * getPlacementId, among others.
 */
public interface Ad {
}
