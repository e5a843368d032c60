// Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.geocode.GeoCodeResult: the answer to a
// forward lookup, which this stand-in never makes.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
