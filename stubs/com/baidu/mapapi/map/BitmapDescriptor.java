/*
 * Plain stand-in for the Baidu map SDK, which is not served as a jar: a marker icon (nothing is
 * drawn, so it keeps nothing).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
