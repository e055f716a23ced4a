/*
 * Holds one tracking event: its event key, an optional property key and value or a map of action
 * values, and boolean flags that pick which tracking targets get it. toString chooses its format
 * from which of propertyVal and actionMap are set.
 */
package com.dallezo.traveller.model;

import com.segment.analytics.Options;

import java.util.Map;

public class MAEvent {

	public String propertyKey;
	public boolean mixpanel;
	public String eventKey;
	public boolean facebook;
	public boolean cleverTap;

	public boolean segment;



	public String propertyVal;
	public boolean singular;
	public boolean apsalar;
	public Map<String , Object> actionMap;

	/**
	 * Per-event integration settings of the Segment analytics library.
	 */
	public Options integrationOptions;


	public String toString() {
		// With neither propertyVal nor actionMap set, the output is just eventKey, e.g. "open".
		if (propertyVal == null && actionMap == null) {
			return eventKey;
		}
		else if (propertyVal != null) {

			// propertyVal takes precedence over actionMap: eventKey "open", propertyKey "k" and
			// propertyVal "v" give "open,k,v".
			return eventKey + "," + propertyKey + "," + propertyVal;
		} else {
			String output = "";
			if (eventKey != null) {
				output = eventKey + ",";
			} else {
				// propertyKey stands in as the prefix only when eventKey is null.
				output = propertyKey + ",";
			}
			boolean isFirst = true;
			for (String key : actionMap.keySet()) {
				if (!isFirst) {
					output += ",";
				}
				isFirst = false;
				output += key + ": " + actionMap.get(key);
			}
			// eventKey "open" with actionMap {a=1} gives "open,a: 1  segmentfalse" when segment is
			// false.
			return output + "  segment" + segment;
		}
	}

}
