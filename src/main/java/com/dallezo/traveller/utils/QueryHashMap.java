package com.dallezo.traveller.utils;

import java.util.HashMap;

/**
 * Query parameters of a request, sent as the request's query map.
 */
public class QueryHashMap<K, V> extends HashMap<K, V> {
}
