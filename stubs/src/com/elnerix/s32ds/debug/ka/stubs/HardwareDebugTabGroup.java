/*
 * Stand-in for the host IDE's tab group of the GDB Hardware Debugging launch type: only the Common
 * tab; contributed tabs such as OS Awareness are added by the debug UI. As the host's Main tab does, a
 * new configuration names the project of the selected resource.
 */
package com.elnerix.s32ds.debug.ka.stubs;

import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class HardwareDebugTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] { new CommonTab() });
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		super.setDefaults(configuration);
		IResource resource = DebugUITools.getSelectedResource();
		if (resource != null) {
			configuration.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", resource.getProject().getName());
		}
	}
}
