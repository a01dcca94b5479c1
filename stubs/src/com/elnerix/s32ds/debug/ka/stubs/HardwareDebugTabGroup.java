/*
 * Stand-in for the host IDE's tab group of the GDB Hardware Debugging launch type: only the Common
 * tab; contributed tabs such as OS Awareness are added by the debug UI.
 */
package com.elnerix.s32ds.debug.ka.stubs;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class HardwareDebugTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] { new CommonTab() });
	}
}
