/*
 * Renders a launch-configuration tab where the user picks an OS contributor from a read-only combo
 * and, for the OSEK contributor, an ORTI file. initializeFrom fills the combo with an empty first
 * entry followed by each contributor's name, so combo index i maps to contributors.get(i-1). It
 * then fires a selection event, and widgetSelected creates or disposes the ORTI file row to match.
 * performApply writes the chosen contributor ID, plus the variable-substituted path for OSEK, and
 * isValid checks that the path exists, ends in .ort and names a non-empty file. filePath carries
 * the stored or derived path into the file field whenever the row is created.
 */
package com.elnerix.s32ds.debug.ka;

import com.nxp.s32ds.ext.ide.ui.dialogs.FilteringElementTreeSelectionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * A Tab to configure support of Operating System awareness for applications
 * <p>
 * An OS selection combo box is rendered that allows the user to choose OS
 * specific settings. In case an object with ORTI file support is selected,
 * there is an additional field to input/select the ORTI file.
 * </p>
 *
 */
public class OSAwarenessLaunchTab extends AbstractLaunchConfigurationTab implements ILaunchConfigurationTab, SelectionListener {

	private static final String EMPTY_STRING = "";

	private final static String ORT_FILE_EXTENSION = ".ort";
	private final static String ORT_FILE_EXTENSION_MATCH = "*"+ORT_FILE_EXTENSION;
	private final static String ALL_FILES_EXTENSION = "*.*";
	private final static String WORKSPACE_VAR = "workspace_loc";
	/**
	 * The selected contributor's ID is compared with this to decide whether the ORTI file row is
	 * shown and saved.
	 */
	private final static String OSEK_PLUGIN_EXTENSION = "com.elnerix.debug.ka.osek.sysbrowser";
	/**
	 * Attribute key for the launch's project name, from which getOrtiFileName builds a default
	 * ORTI path.
	 */
	private final static String PROJECT_ATTRIBUT = "org.eclipse.cdt.launch.PROJECT_ATTR";


	private Composite control = null;
	private Combo combo = null;
	private List<IOSContributor> contributors = null;
	private Composite osekOrtiFileComposite = null;
	private Text fileInput;
	/**
	 * Text put into the file field when the row is created; initializeFrom sets it from the stored
	 * attribute or from getOrtiFileName.
	 */
	private String filePath = EMPTY_STRING;

	/**
	 * Default Constructor.
	 */
	public OSAwarenessLaunchTab() {
		super();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse
	 * .swt.widgets.Composite)
	 */
	public void createControl(final Composite parent) {
		// Only the combo row is built here; widgetSelected adds the ORTI file row under control
		// later.
		control = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		GridData data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		control.setLayout(layout);
		control.setLayoutData(data);

		// Anonymous subclass used only for its initializer, which lays out the label and combo in
		// two equal-width columns.
		new Composite(control, SWT.NONE) {
			{
				setLayout(new GridLayout(2, true));

				Label label = new Label(this, SWT.NONE);
				label.setText(Messages.OSAwareness_OS);

				combo = new Combo(this, SWT.READ_ONLY);
				// The tab itself listens, so widgetSelected runs both on user changes and on the
				// synthetic event from initializeFrom.
				combo.addSelectionListener(OSAwarenessLaunchTab.this);
			}
		};

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#getControl()
	 */
	@Override
	public Control getControl() {
		return control;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse
	 * .debug.core.ILaunchConfigurationWorkingCopy)
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// A null value means no contributor, which initializeFrom shows as the empty first combo
		// entry.
		configuration.setAttribute(KAPluginActivator.OSPLUGIN_LAUNCH_ATTR, (String)null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse
	 * .debug.core.ILaunchConfiguration)
	 */
	@Override
	public void initializeFrom(final ILaunchConfiguration configuration) {

		contributors = KAPluginActivator.getDefault().getOSContributors();
		// One-element array so the anonymous initializer below can record the matching index; it
		// stays 0, the empty entry, when no contributor ID matches.
		final int[] selection = new int[1];
		combo.setItems(new ArrayList<String>() {
			{
				// Placeholder at index 0 meaning none selected; it shifts every contributor name
				// up by one.
				add("");
				for (IOSContributor contributor : contributors) {
					add(contributor.getName());
					try {
						if (contributor.getID().equals(
								configuration.getAttribute(KAPluginActivator.OSPLUGIN_LAUNCH_ATTR, (String)null))) {
							// size()-1 is the index of the name just added, so the second
							// contributor lands at index 2.
							selection[0] = size()-1;
						}
						// Evaluated once per contributor with the same result: the stored path, or
						// the project-based default when none is stored. With no contributors the
						// loop never runs and filePath keeps its earlier value.
						filePath = configuration.getAttribute(KAPluginActivator.ORTI_FILE_OSPLUGIN_LAUNCH_ATTR, getOrtiFileName(configuration));
					} catch (CoreException e) {
						KAPluginActivator.log(e);
					}
				}
			}
		}.toArray(new String[0]));
		// A row kept from the previous initialization shows this configuration's file.
		if (fileInput != null && !fileInput.isDisposed()) {
			fileInput.setText(filePath);
		}
		combo.select(selection[0]);
		//propagate selection to trigger OSEK special file chooser
		combo.notifyListeners(SWT.Selection, new Event());
		// With no registered contributor only the placeholder exists, so its text is replaced to
		// tell the user why the combo is empty.
		if(combo.getItemCount() == 1){
			combo.setItem(0, Messages.OSAwareness_Not_available);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse
	 * .debug.core.ILaunchConfigurationWorkingCopy)
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Index 0 is the placeholder, and choosing it clears the stored contributor.
		if(combo.getSelectionIndex() == 0){
			configuration.setAttribute(KAPluginActivator.OSPLUGIN_LAUNCH_ATTR, (String)null);
		} else {
			configuration.setAttribute(KAPluginActivator.OSPLUGIN_LAUNCH_ATTR, contributors.get(combo.getSelectionIndex()-1).getID());
			// Only the OSEK contributor writes a file path; with any other choice the ORTI
			// attribute keeps its previous value.
			if(contributors.get(combo.getSelectionIndex()-1).getID().equals(OSEK_PLUGIN_EXTENSION)){
				String path = fileInput.getText();
				try {
					// Expands variables such as ${workspace_loc:...} so the stored value is a
					// plain file-system path. On failure the error is logged and the file
					// attribute is left unchanged, although the contributor ID above has already
					// been written.
					path = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(path);
				} catch (CoreException e) {
					KAPluginActivator.log(e);
					return;
				}
				configuration.setAttribute(KAPluginActivator.ORTI_FILE_OSPLUGIN_LAUNCH_ATTR, path);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
	 */
	@Override
	public String getName() {
		return Messages.OSAwareness;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getImage()
	 */
	@Override
	public Image getImage() {
		return KAPluginActivator.getDefault().getOsTabIcon();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof Combo) {
			Combo combo = (Combo) e.getSource();
			// Subtracts one for the placeholder. The placeholder gives -1 and no selection gives
			// -2, and both fail the index >= 0 test.
			int index = combo.getSelectionIndex()-1;
			if (index >= 0 && contributors.size() > index && contributors.get(index).getID().equals(OSEK_PLUGIN_EXTENSION)) {
				// A live row is kept as it is, so selecting OSEK again neither adds a second row
				// nor resets typed text.
				if (osekOrtiFileComposite == null || osekOrtiFileComposite.isDisposed()) {
					GridData data = new GridData();
					data.horizontalAlignment = SWT.FILL;
					data.grabExcessHorizontalSpace = true;
					osekOrtiFileComposite = WidgetFactory
							.composite(SWT.NONE)
							.layout(new GridLayout(4, false))
							.layoutData(data)
							.create(control);
					WidgetFactory
							.label(SWT.NONE)
							.text(Messages.OSAwareness_ORT_File)
							.create(osekOrtiFileComposite);
					// editable input field for selected file
					final Text text = fileInput = WidgetFactory
							.text(SWT.BORDER)
							.layoutData(data)
							.create(osekOrtiFileComposite);
					text.setText(filePath);

					// update setting upon changed text
					text.addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent event) {
							// Lets the dialog re-check the tab through isValid after each edit.
							updateLaunchConfigurationDialog();
						}
					});

					Button workspaceButton = WidgetFactory
							.button(SWT.PUSH)
							.text(Messages.OSAwareness_ORT_Workspace_button)
							.create(osekOrtiFileComposite);
					workspaceButton.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							handleBrowseWorkspaceButton(Messages.OSAwareness_ORT_Select_ORT_file, text);
						}
					});
					Button fileSystemButton = WidgetFactory
							.button(SWT.PUSH)
							.text(Messages.OSAwareness_ORT_File_system_button)
							.create(osekOrtiFileComposite);
					fileSystemButton.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							handleBrowseFileSystemButton(Messages.OSAwareness_ORT_Select_ORT_file, text);
						}
					});
					// Relayout so the new row appears below the combo.
					control.layout(true);
				}
			} else if (osekOrtiFileComposite != null && !osekOrtiFileComposite.isDisposed()) {
				// Disposing is how the row is hidden. fileInput is disposed with it, and isValid
				// then treats that as no file to check.
				osekOrtiFileComposite.dispose();
				control.layout(true);
			}
		}
		// Runs on every selection, so the dialog re-validates the tab and registers the change.
		updateLaunchConfigurationDialog();
	}

	/**
	 * Opens a native file dialog whose first filter is .ort and second is all files. Cancel leaves
	 * the text as it is; the method returns the chosen path or an empty string.
	 */
	private String handleBrowseFileSystemButton(String pTitle, Text textReciever) {
		FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(),SWT.OPEN);
		dialog.setFilterExtensions(new String[] {ORT_FILE_EXTENSION_MATCH,ALL_FILES_EXTENSION});
		dialog.setText(pTitle);
		String path = dialog.open();
		if(path != null)
			textReciever.setText(path);

		return Objects.toString(path, EMPTY_STRING);
	}


	private String handleBrowseWorkspaceButton(String pTitle,Text textReciever) {
		FilteringElementTreeSelectionDialog dialog = new FilteringElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		dialog.setTitle(pTitle);
		dialog.setMessage(EMPTY_STRING);
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));

		String fileLoc = null;
		if (dialog.open() == Window.OK) {
			IResource resource = (IResource) dialog.getFirstResult();
			// Stores a workspace_loc variable expression instead of an absolute path, so the
			// location is resolved only when performApply or isValid substitutes it. The cast
			// expects the chosen element to be a workspace resource.
			fileLoc = VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression(WORKSPACE_VAR, resource.getFullPath().toOSString());
			textReciever.setText(fileLoc);
		}

		return Objects.toString(fileLoc, EMPTY_STRING);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// do nothing
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.debug.ui.AbstractLaunchConfigurationTab#isValid(org.eclipse
	 * .debug.core.ILaunchConfiguration)
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Clears old messages first so an earlier error does not remain once the input becomes
		// valid.
		setErrorMessage(null);
		setWarningMessage(null);
		// With no live file row, for example when a non-OSEK OS is selected, the tab is always
		// valid.
		if (fileInput != null && !fileInput.isDisposed()) {
			String path = fileInput.getText();
			try {
				path = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(path);
			} catch (CoreException e) {
				KAPluginActivator.log(e);
				this.setErrorMessage(Messages.OSAwareness_ORT_Something_went_wrong);
				return false;
			}
			if (path.isEmpty()) {
				this.setErrorMessage(Messages.OSAwareness_ORT_File_input_can_not_be_empty);
				return false;
			}
			File file = new File(path);
			if (!file.exists()) {
				// The message shows the text as typed, such as the unexpanded variable, not the
				// substituted path.
				this.setErrorMessage(String.format(Messages.OSAwareness_ORT_File_does_not_exist, this.fileInput.getText()));
				return false;
			}
			// The case-sensitive suffix check runs on the substituted path, so app.ORT is
			// rejected. Because it comes after the existence check, a missing file is reported as
			// not existing first.
			if (!path.endsWith(ORT_FILE_EXTENSION)) {
				this.setErrorMessage(String.format(Messages.OSAwareness_ORT_File_is_not_a_valid_file, this.fileInput.getText()));
				return false;
			}
			// Rejects a file that exists but has zero length.
			if (file.length() == 0L) {
				this.setErrorMessage(String.format(Messages.OSAwareness_ORT_File_is_empty, this.fileInput.getText()));
				return false;
			}
		}
		return true;
	}


	/**
	 * Builds the default ORTI path as project location, a slash, project name and .ort; for
	 * example, project demo located at /ws/demo gives /ws/demo/demo.ort. It returns an empty
	 * string when the project attribute is unset or cannot be read.
	 */
	private String getOrtiFileName(ILaunchConfiguration lConfig) {
		String projectName = EMPTY_STRING;
		try {
			projectName = lConfig.getAttribute(PROJECT_ATTRIBUT, EMPTY_STRING);
		} catch (CoreException e) {
			KAPluginActivator.log(e);
			return EMPTY_STRING;
		}
		if (projectName.equals(EMPTY_STRING)) {
			return EMPTY_STRING;
		}

		try {
			// getProject returns a handle even for a name that has no project; its getLocation is
			// then null, and the catch below turns the resulting NullPointerException into an
			// empty path.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			return new StringBuilder()
				.append(project.getLocation().toString())
				.append('/')
				.append(projectName)
				.append(ORT_FILE_EXTENSION).toString();
		} catch (NullPointerException e) {
			KAPluginActivator.log(e);
			return EMPTY_STRING;
		}
	}

}
