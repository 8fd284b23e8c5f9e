/*
 * Stand-in for the Baidu map SDK's overlay: something the map keeps until it is removed.
 */
package com.baidu.mapapi.map;

import mapstandin.MapState;

public class Overlay extends MapState.Mark {
}
