/*
 * Builds the settings map for a beacon category. customValuesDictionary starts from the site's map
 * and then copies the category's custom values, so a category value replaces a site value stored
 * under the same key; categoryName is added last. catType returns the value of the first custom
 * value keyed TYPE, or "Unknown" when the category has none or no custom values.
 */
package com.obderex.ERA_EDTA_2015.Beacons;

import com.valtenor.sdk.BCCategory;
import com.valtenor.sdk.BCCustomValue;
import com.valtenor.sdk.BCSite;

import java.util.HashMap;

public class BCCategoryCustomValues {
    public static HashMap<String, Object> customValuesDictionary(BCCategory cat, BCSite site) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        
        res.putAll(BCSiteCustomValues.customValuesDictionary(site));
        BCCustomValue[] catCustVal = cat.getCustomValues();
        
        if (catCustVal != null) {
	        for (BCCustomValue cv : cat.getCustomValues()) {
	        	res.put(cv.getKey(), cv.getValue());
	        }
        }
        res.put("categoryName", cat.getName());
        
        return res;
    }
    
    public static String catType(BCCategory cat) {
        BCCustomValue[] catCustVal = cat.getCustomValues();
        
        if (catCustVal != null) {
        	for (BCCustomValue cv: cat.getCustomValues()) {
        		if(cv.getKey().equals("TYPE")) {
        			return cv.getValue();
        		}
	        }
        }
        
        return "Unknown";
    }
}
