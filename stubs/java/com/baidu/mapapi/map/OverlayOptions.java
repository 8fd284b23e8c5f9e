/*
 * Stand-in for the Baidu map SDK's overlay options.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
