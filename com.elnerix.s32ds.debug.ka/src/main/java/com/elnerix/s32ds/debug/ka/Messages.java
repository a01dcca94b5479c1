/*
 * Holds the localized texts for the OS awareness tab. In the static initializer, NLS fills each
 * public static String field from the messages bundle by matching the field name to a key.
 */
package com.elnerix.s32ds.debug.ka;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.elnerix.s32ds.debug.ka.messages";

	/**
	 * Only a holder of static fields, so it is never instantiated.
	 */
	private Messages() {}
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	public static String OSAwareness;
	public static String OSAwareness_OS;
	public static String OSAwareness_Not_available;
	public static String OSAwareness_ORT_File;
	public static String OSAwareness_ORT_Workspace_button;
	public static String OSAwareness_ORT_File_system_button;
	public static String OSAwareness_ORT_Select_ORT_file;
	public static String OSAwareness_ORT_Something_went_wrong;
	public static String OSAwareness_ORT_File_input_can_not_be_empty;
	/**
	 * This and the next two messages take the text typed in the file field as their String.format
	 * argument.
	 */
	public static String OSAwareness_ORT_File_does_not_exist;
	public static String OSAwareness_ORT_File_is_not_a_valid_file;
	public static String OSAwareness_ORT_File_is_empty;
}
