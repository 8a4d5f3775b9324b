// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had:
// what can be laid over the map (markers, texts).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
