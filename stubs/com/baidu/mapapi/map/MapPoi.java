/*
 * Stand-in for the Baidu map SDK's MapPoi: a point of interest on the map (never tapped here).
 */
package com.baidu.mapapi.map;

public final class MapPoi {
}
