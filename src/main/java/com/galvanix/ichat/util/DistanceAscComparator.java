/*
 * Orders friends by distance from the given user, nearest first, using AppTools.getDistance on
 * coordinates parsed from strings. If parsing or the distance call throws for a friend, that
 * friend's distance stays 0, so it sorts as though at the user's own spot.
 */
package com.galvanix.ichat.util;

import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.User;

import java.util.Comparator;

/**
* <p>Title: DistanceAscComparator </p>
* <p>Description: 按照距离正序排序 </p>
*/ 
public class DistanceAscComparator implements Comparator<Friend> {
	User _self;
	
	public DistanceAscComparator(User self){
		_self = self;
	} 
    public int compare(Friend arg0,Friend arg1){ 
    	// Zero is the fallback when coordinates fail to parse, for example a null or blank
    	// longitude on either user.
    	double distance0 = 0;
    	double distance1 = 0;
    	try {
			distance0 = AppTools.getDistance(Double.parseDouble(_self.longitude), Double.parseDouble(_self.latitude), Double.parseDouble(arg0.longitude), Double.parseDouble(arg0.latitude));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
			distance1 = AppTools.getDistance(Double.parseDouble(_self.longitude), Double.parseDouble(_self.latitude), Double.parseDouble(arg1.longitude), Double.parseDouble(arg1.latitude));
		} catch (Exception e) {
			e.printStackTrace();
		}
        return Double.compare(distance0, distance1);
    } 
}
