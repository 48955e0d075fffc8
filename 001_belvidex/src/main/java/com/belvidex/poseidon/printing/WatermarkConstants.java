/*
 * Three integer codes, 0 to 2, naming how a watermark is scaled when printed.
 */
package com.belvidex.poseidon.printing;

/** 
 * Constants for watermark scaling.
 * 
 */

public class WatermarkConstants {

	public static int SCALE_TO_EACH_PAGE=0;
	public static int SCALE_TO_ALL_PAGES=1;
	public static int SCALE_TO_DIAGRAM=2;

}
