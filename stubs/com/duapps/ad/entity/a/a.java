/*
 * Stand-in for the DU ad SDK, which no registry serves. The app uses it as a field type only.
 */
package com.duapps.ad.entity.a;

public class a {
}
