/*
 * Stand-in for the Facebook Audience Network SDK, which no registry serves. Only the members the
 * app uses; it never loads an ad.
 */
package com.facebook.ads;

public interface Ad {
}
