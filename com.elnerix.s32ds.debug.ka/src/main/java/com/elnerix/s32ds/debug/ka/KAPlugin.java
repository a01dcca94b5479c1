/*
 * Eclipse UI plugin activator that holds the running instance in a static field, checks its bundle
 * id at start and owns the OS tab icon image from start to stop. It reads the "oscontributor"
 * extension point into a list of id and name pairs on first request and reuses that list
 * afterwards. The static log helpers and the contributor lookup go through getDefault, so they
 * need the plugin to be started.
 */
package com.elnerix.s32ds.debug.ka;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class KAPlugin extends AbstractUIPlugin {
	private static final String PLUGIN_ID = "com.elnerix.s32ds.debug.ka"; //$NON-NLS-1$
	/**
	 * Launch attribute key for the OS plugin setting
	 */
	public static final String OSPLUGIN_LAUNCH_ATTR = PLUGIN_ID + ".osplugin";

	// The shared instance
	private static KAPlugin plugin;

	private Image osTabIcon = null;
	
	// Loads the contributors on first call, then replaces itself with a cached holder
	private Callable<List<IOSContributor>> osContributors = new Callable<List<IOSContributor>>() {
			@Override
			public synchronized List<IOSContributor> call() throws Exception {
				// A thread that waited on this lock while another thread swapped the field sees
				// the new holder here, so it skips loading and reads the cached list.
				if (osContributors == this) {
					osContributors = new Callable<List<IOSContributor>>() {
						// The extension registry is read once, when the holder is built, and the
						// same list is returned on every later call.
						private final List<IOSContributor> data = loadOSContributors();
						@Override
						public List<IOSContributor> call() { return data; }
					};
				}
				return osContributors.call();
			}
		};
		
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin  = this;
		// The extension point lookup and the logged statuses use the constant, so it must match
		// the bundle's real symbolic name.
		if (!getBundle().getSymbolicName().equals(PLUGIN_ID)) {
			throw new IllegalStateException("PLUGIN_ID constant is not correct");
		}
		osTabIcon = AbstractUIPlugin.imageDescriptorFromPlugin(getPluginId(), "icons/osresources_view.gif").createImage();
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Releases the image created in start.
		osTabIcon.dispose();
		osTabIcon = null;
		plugin = null;
		super.stop(context);
	}
	
	public Image getOsTabIcon() {
		return osTabIcon;
	}


	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static KAPlugin getDefault() {
		return plugin;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}
	
	
	/**
	 * Logs a message
	 */
	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	/**
	 * Logs any exception
	 */
	public static void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}
	
	public static List<IOSContributor> getOSContributors() {
		try {
			// If loading throws, the exception is logged and null is returned, so callers must
			// handle a null list.
			return getDefault().osContributors.call();
		} catch(Exception e) {
			log(e);
		}
		return null;
	}

	private static List<IOSContributor> loadOSContributors() {
		return new ArrayList<IOSContributor>() {
			{
				// Each configuration element becomes one contributor whose id and name attributes
				// are read at load time.
				for (final IConfigurationElement contributor : Platform.getExtensionRegistry().getExtensionPoint(PLUGIN_ID, "oscontributor").getConfigurationElements()) {
					add(new IOSContributor() {
						private final String id = contributor.getAttribute("id");
						private final String name = contributor.getAttribute("name");
						@Override public String getName() { return name; }
						@Override public String getID() { return id; }
					});
				}
			}
		};
	}
}
