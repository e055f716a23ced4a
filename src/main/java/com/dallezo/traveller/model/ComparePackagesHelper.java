/*
 * Builds analytics properties once for a comparison of packages and keeps each package's id and
 * set URL as PackageIdPair entries. All the work happens in the constructor, and
 * getTrackableAttributes then returns the same map every time.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.Autils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Trackable;

public class ComparePackagesHelper implements Trackable,Analytics {

    private HashMap<String, Object> props = new HashMap<String, Object>();
    private ArrayList<PackageIdPair> packagesPairs = null;

    public ComparePackagesHelper(ArrayList<Package> packages) {
        // A null or empty list is rejected because element 0 supplies package_id and category.
        if(packages == null || packages.size() == 0) {
            throw  new IllegalArgumentException("Package list null or blank");
        }
        packagesPairs = new ArrayList<PackageIdPair>(packages.size());
        List<Destination> tmpDestList = new ArrayList<Destination>();
        for(Package p : packages) {
            packagesPairs.add(new PackageIdPair(p.id, p.setUrl));
            // Destinations from all packages are merged with duplicates kept, so num_destinations
            // counts entries across packages.
            tmpDestList.addAll(p.destinations);
        }

        props.put("package_id", packages.get(0).id);
        props.put("compare_ids", Autils.packageIds(packages));
        props.put("value", packages.size());
        props.put("category", Autils.firstDestinationLabel(packages.get(0).destinations));
        props.put("destination_id", Autils.firstDestinationId(tmpDestList));
        props.put("destination_list", Autils.destinationNames(tmpDestList));
        props.put("num_destinations", tmpDestList.size());
    }

    @Override
    public Map<String, Object> getTrackableAttributes() {
        // Returns the internal map itself, so changes made by a caller show up in later results.
        return props;
    }

    public ArrayList<PackageIdPair> getPackagesPairs() {
        return packagesPairs;
    }
}
