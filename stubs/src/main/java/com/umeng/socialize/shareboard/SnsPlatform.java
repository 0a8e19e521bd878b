// Stand-in for the Umeng social SDK's share-board entry (the service is not rebuilt).
package com.umeng.socialize.shareboard;

/**
 * Empty, unlike Umeng's entry with its name and icon.
 */
public class SnsPlatform {
}
