/*
 * These tests run inside a started platform. They check that the activator singleton holds an OS
 * tab icon which the tab reuses, and that stopping the bundle disposes the icon while a restart
 * makes a new one. They also check that the OS contributors come in a fixed order and are cached,
 * and that the OS Awareness tab shows up in the tab group of the GDB hardware debugging launch
 * type.
 */
package com.elnerix.s32ds.debug.ka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationPresentationManager;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

public class KAPluginActivatorTest {

	@Test
	public void platformStartsActivatorWithIconAndStopDisposesIt() throws Exception {
		KAPluginActivator activator = KAPluginActivator.getDefault();
		assertNotNull(activator);
		Image icon = activator.getOsTabIcon();
		// assertSame shows that the tab returns the activator's own image instead of loading a
		// separate copy.
		assertSame(icon, new OSAwarenessLaunchTab().getImage());
		Bundle bundle = activator.getBundle();
		// The stop is paired with a restart in finally so that later tests in the same run still
		// find a started activator, even when the assertion fails.
		bundle.stop();
		try {
			assertTrue(icon.isDisposed());
		} finally {
			bundle.start();
		}
		// getDefault is called again because the restart may have made a new activator instance.
		assertNotNull(KAPluginActivator.getDefault().getOsTabIcon());
	}

	@Test
	public void contributorsComeFromTheExtensionPointOnce() {
		List<IOSContributor> contributors = KAPluginActivator.getDefault().getOSContributors();
		assertEquals(Arrays.asList("com.elnerix.debug.ka.osek.sysbrowser", "com.elnerix.debug.ka.freertos"),
				contributors.stream().map(IOSContributor::getID).toList());
		assertEquals(Arrays.asList("OSEK/VDX", "FreeRTOS"), contributors.stream().map(IOSContributor::getName).toList());
		// Getting the identical list back on a second call shows the result is kept after the
		// first read.
		assertSame(contributors, KAPluginActivator.getDefault().getOSContributors());
	}

	@Test
	public void tabIsInTheHardwareDebugTabGroup() throws Exception {
		ILaunchConfigurationTabGroup group = LaunchConfigurationPresentationManager.getDefault().getTabGroup(
				DebugPlugin.getDefault().getLaunchManager()
						.getLaunchConfigurationType("org.eclipse.cdt.debug.gdbjtag.launchConfigurationType"), "debug");
		// The dialog is null because no launch dialog exists here. Tabs are created for debug
		// mode, and dispose in finally frees them even if no tab matches.
		group.createTabs(null, "debug");
		try {
			assertTrue(Arrays.stream(group.getTabs()).anyMatch(OSAwarenessLaunchTab.class::isInstance));
		} finally {
			group.dispose();
		}
	}
}
