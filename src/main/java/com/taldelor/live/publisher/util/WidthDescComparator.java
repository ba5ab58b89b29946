/*
 * Raw Comparator that orders Camera.Size by descending width, using reversed subtraction; for 640
 * vs 1280 it returns 640. Other element types throw ClassCastException.
 */
package com.taldelor.live.publisher.util;

import android.hardware.Camera;

import java.util.Comparator;

public class WidthDescComparator implements Comparator{

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareSizeWidths((Camera.Size)arg0, (Camera.Size)arg1);
	}
	
	public int compareSizeWidths(Camera.Size lhs, Camera.Size rhs) {
		return rhs.width - lhs.width;
    }

}
