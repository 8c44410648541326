/*
 * Orders parkings by ascending distance, so sorting with it puts the nearest first. Equal
 * distances compare as 0.
 */
package com.example.ttparkingnative;

import java.util.Comparator;

public class MyComperator implements Comparator<Parking>{

	@Override
	public int compare(Parking emp1, Parking emp2) {
		
		if (emp1.getDistance() > emp2.getDistance()){
		    return 1;
		} else if (emp1.getDistance() < emp2.getDistance()){
		    return -1;
		} else {
		    return 0;
		}
	}

}
