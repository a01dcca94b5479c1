package com.elnerix.s32ds.debug.ka;

/**
 * Interface to be implemented by OS Awareness contributors.
 */
public interface IOSContributor {
	/** Get name of OS to be shown in drop-down menu */
	String getName();
	
	/** Get id of Plug-in	 */
	String getID();
}
