/*
 * Manages the plug-in's life cycle and is the shared entry point for its state. start records the
 * instance and bundle context, loads the tab icon and checks that the bundle's symbolic name
 * matches PLUGIN_ID; stop disposes the icon and clears the instance. Other code reaches it through
 * getDefault, so log and getOSContributors need a started instance. Contributors come from the
 * "oscontributor" extension point and are read once, on the first getOSContributors call, then
 * served from a cached list; a failure while reading is logged and yields an empty list.
 */
package com.elnerix.s32ds.debug.ka;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class KAPluginActivator extends AbstractUIPlugin {

	private static final String PLUGIN_ID = "com.elnerix.s32ds.debug.ka";

	/**
	 * Launch-configuration key holding the chosen contributor's ID; null means no OS awareness is
	 * selected.
	 */
	public static final String OSPLUGIN_LAUNCH_ATTR = PLUGIN_ID+".osplugin";

	/**
	 * Launch-configuration key holding the ORTI file path, which the launch tab stores after
	 * variable substitution.
	 */
	public static final String ORTI_FILE_OSPLUGIN_LAUNCH_ATTR = PLUGIN_ID + ".osplugin.ortifile";
	// The shared instance
	private static KAPluginActivator plugin;

	// The bundle context of this plug-in
	private static BundleContext fgBundleContext = null;

	/**
	 * Created in start and disposed in stop, so it is null outside that window.
	 */
	private Image osTabIcon = null;

	// Lazily loads the contributors once, then replaces itself with a cached holder
	private Callable<List<IOSContributor>> osContributors = new Callable<List<IOSContributor>>() {
		
		@Override
		public synchronized List<IOSContributor> call() throws Exception {
			if(osContributors == this){
				osContributors = new Callable<List<IOSContributor>>() {
					// The field initializer runs while the holder is being built. If the registry
					// lookup throws, the assignment never happens, osContributors still points at
					// the loader, and the next call tries again.
					private final List<IOSContributor> data = loadOSContributors();
					@Override
					public List<IOSContributor> call() {
						return data;
					}; 
				};
			}
			// Delegates to whichever callable is current; after the swap that is the holder
			// returning its fixed list.
			return osContributors.call();
		}
	};
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.
	 * BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		fgBundleContext = context;
		osTabIcon = imageDescriptorFromPlugin(KAPluginActivator.getPluginId(), "icons/osresources_view.gif")
				.createImage();
		// A mismatch makes start fail, because the extension-point lookup and the launch keys are
		// all built from PLUGIN_ID.
		if (!getBundle().getSymbolicName().equals(PLUGIN_ID)) {
			throw new IllegalStateException("PLUGIN_ID constant is not correct");
		}
	}

	public static BundleContext getBundleContext() {
		return fgBundleContext;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// SWT images hold OS resources that garbage collection does not free, so the icon is
		// disposed before the reference is dropped.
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
	public static KAPluginActivator getDefault() {
		return plugin;
	}

	/**
	 * @return the PLUGIN_ID
	 */
	public static String getPluginId() {
		return PLUGIN_ID;
	}

	/**
	 * Logs the given status to the plug-in log.
	 *
	 * @param status
	 */
	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}
	
	public static void log(Throwable e) {
		// Wraps the throwable as an ERROR status that uses its message, which may be null.
		log(new Status(IStatus.ERROR, KAPluginActivator.getPluginId(), e.getMessage(), e));
	}
	
	/**
	 * Get list of contributor
	 */
	public List<IOSContributor> getOSContributors(){
		try {
			return osContributors.call();
		} catch (Exception e) {
			log(e);
			// Callers get an immutable empty list rather than null when loading fails.
			return Collections.<IOSContributor>emptyList();
		}
	}
	
	/**
	 * Initialize list of contributors
	 */
	private static List<IOSContributor> loadOSContributors(){
		// The initializer of this anonymous ArrayList subclass adds one contributor per
		// configuration element. Each contributor reads its id and name attributes once, and
		// either is null if the attribute is absent.
		return new ArrayList<IOSContributor>() {
			{
				for(final IConfigurationElement contributor : Platform.getExtensionRegistry()
						.getExtensionPoint(PLUGIN_ID, "oscontributor").getConfigurationElements()){
					add(new IOSContributor() {
						private final String id = contributor.getAttribute("id");
						private final String name = contributor.getAttribute("name");
						
						@Override
						public String getName() {
							return name;
						}
						
						@Override
						public String getID() {
							return id;
						}
					});
				}
			}
		};
	}

}
