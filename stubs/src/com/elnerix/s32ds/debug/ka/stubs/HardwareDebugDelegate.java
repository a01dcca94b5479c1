/*
 * Stand-in for the host IDE's launch delegate of the GDB Hardware Debugging type: there is no
 * debugger or hardware here, so launching does nothing.
 */
package com.elnerix.s32ds.debug.ka.stubs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public class HardwareDebugDelegate implements ILaunchConfigurationDelegate {

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) {
	}
}
