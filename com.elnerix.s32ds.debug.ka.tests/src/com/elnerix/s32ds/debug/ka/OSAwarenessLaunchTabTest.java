/*
 * UI tests drive the OS Awareness tab through its SWT widgets, against a real workspace project
 * and a new hardware-debug launch configuration working copy for each test. Each test builds a
 * fresh Shell and tab, finds widgets by walking the control tree, and fires Selection events by
 * hand. It then checks initializeFrom, performApply, setDefaults and isValid through the
 * configuration's attributes and the tab's error message. The ORTI file row exists only while
 * OSEK/VDX is chosen.
 */
package com.elnerix.s32ds.debug.ka;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class OSAwarenessLaunchTabTest {

	private static final String OSEK = "com.elnerix.debug.ka.osek.sysbrowser";
	private static final String FREERTOS = "com.elnerix.debug.ka.freertos";
	/**
	 * The two keys under which the tab stores the chosen contributor ID and the ORTI file path.
	 */
	private static final String OS = KAPluginActivator.OSPLUGIN_LAUNCH_ATTR;
	private static final String ORTI = KAPluginActivator.ORTI_FILE_OSPLUGIN_LAUNCH_ATTR;

	/**
	 * The project is static because it is created once for all tests and never deleted.
	 */
	private static IProject project;
	private Shell shell;
	private OSAwarenessLaunchTab tab;
	private ILaunchConfigurationWorkingCopy configuration;

	@BeforeAll
	public static void createProject() throws Exception {
		// The name "app" matches the project attribute set on every configuration in createTab.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("app");
		project.create(null);
		project.open(null);
		// app.ort is valid, app.txt has the same content but the wrong extension, and empty.ort
		// has zero bytes; each one drives a different validation message.
		create("app.ort", "ORTI");
		create("app.txt", "ORTI");
		create("empty.ort", "");
	}

	private static void create(String name, String content) throws Exception {
		project.getFile(name).create(new ByteArrayInputStream(content.getBytes()), true, null);
	}

	@BeforeEach
	public void createTab() throws Exception {
		shell = new Shell();
		tab = new OSAwarenessLaunchTab();
		tab.createControl(shell);
		// The working copy is never saved, so each test starts from a configuration holding only
		// what it sets.
		configuration = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("org.eclipse.cdt.debug.gdbjtag.launchConfigurationType").newInstance(null, "test");
		configuration.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "app");
	}

	@AfterEach
	public void disposeShell() {
		// Disposing the shell disposes the tab's controls, so no widgets carry over between tests.
		shell.dispose();
	}

	/**
	 * Searches depth first, adding each match before its children, so get(0) is the first matching
	 * control in tree order.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	private Combo combo() {
		return find(shell, Combo.class).get(0);
	}

	/**
	 * Returns null when there is no Text, which the tests read as the ORTI row being absent.
	 */
	private Text ortiText() {
		List<Text> texts = find(shell, Text.class);
		return texts.isEmpty() ? null : texts.get(0);
	}

	private void choose(int index) {
		combo().select(index);
		// select does not send a Selection event, so the listener is fired by hand; without it the
		// tab would not add or remove the ORTI row.
		combo().notifyListeners(SWT.Selection, new Event());
	}

	private void initialize(String os) {
		// A null os clears the attribute.
		configuration.setAttribute(OS, os);
		tab.initializeFrom(configuration);
	}

	@Test
	public void storedOsIsSelectedAndChoiceIsApplied() throws Exception {
		initialize(FREERTOS);
		// Index 0 is the empty "no OS" entry, followed by the contributors, so FREERTOS is at
		// index 2.
		assertArrayEquals(new String[] { "", "OSEK/VDX", "FreeRTOS" }, combo().getItems());
		assertEquals(2, combo().getSelectionIndex());
		choose(1);
		tab.performApply(configuration);
		assertEquals(OSEK, configuration.getAttribute(OS, (String) null));
		choose(0);
		tab.performApply(configuration);
		// The empty entry removes the attribute; it does not store an empty string.
		assertNull(configuration.getAttribute(OS, (String) null));
		configuration.setAttribute(OS, FREERTOS);
		tab.setDefaults(configuration);
		assertNull(configuration.getAttribute(OS, (String) null));
	}

	@Test
	public void osekAddsOrtiRowPrefilledFromProjectAndAppliesResolvedPath() throws Exception {
		initialize(OSEK);
		// With no ORTI attribute stored, the row is prefilled from the project location plus
		// "/app.ort".
		assertEquals(project.getLocation() + "/app.ort", ortiText().getText());
		ortiText().setText("${workspace_loc:/app/app.ort}");
		tab.performApply(configuration);
		// The variable is resolved on apply, so the stored value is the absolute OS path, not the
		// variable text.
		assertEquals(project.getFile("app.ort").getLocation().toOSString(), configuration.getAttribute(ORTI, ""));
		choose(2);
		assertNull(ortiText());
	}

	@Test
	public void ortiRowIsPrefilledFromStoredFile() throws Exception {
		// The stored path wins over the project-based default, and calling initializeFrom again
		// refreshes the text.
		configuration.setAttribute(ORTI, "/stored/os.ort");
		initialize(OSEK);
		assertEquals("/stored/os.ort", ortiText().getText());
		configuration.setAttribute(ORTI, "/other/os.ort");
		tab.initializeFrom(configuration);
		assertEquals("/other/os.ort", ortiText().getText());
	}

	@Test
	public void workspaceButtonPutsChosenFileAsVariable() {
		initialize(OSEK);
		Display display = shell.getDisplay();
		// Queued before the button click. The browse dialog is modal, so this runnable runs inside
		// the dialog's event loop. It fires Expand by hand so the project's children are filled
		// in, selects app.ort, and presses OK.
		display.asyncExec(() -> {
			Shell dialog = display.getActiveShell();
			Tree tree = find(dialog, Tree.class).get(0);
			TreeItem projectItem = tree.getItem(0);
			Event expand = new Event();
			expand.item = projectItem;
			tree.notifyListeners(SWT.Expand, expand);
			for (TreeItem item : projectItem.getItems()) {
				if (item.getText().equals("app.ort")) {
					tree.setSelection(item);
				}
			}
			for (Button button : find(dialog, Button.class)) {
				if (button.getText().equals("OK")) {
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		// The first Button in the shell is the workspace browse button of the ORTI row.
		find(shell, Button.class).get(0).notifyListeners(SWT.Selection, new Event());
		// The text keeps the workspace_loc variable form; it is resolved only on apply.
		assertEquals("${workspace_loc:/app/app.ort}", ortiText().getText());
	}

	private void assertInvalid(String path, String message) {
		ortiText().setText(path);
		assertFalse(tab.isValid(configuration));
		// Each message has the path put in through String.format.
		assertEquals(String.format(message, path), tab.getErrorMessage());
	}

	@Test
	public void ortiFileIsValidatedOnlyWithTheRow() {
		initialize(OSEK);
		assertInvalid("", Messages.OSAwareness_ORT_File_input_can_not_be_empty);
		assertInvalid("/no/such/file.ort", Messages.OSAwareness_ORT_File_does_not_exist);
		assertInvalid("${workspace_loc:/app/app.txt}", Messages.OSAwareness_ORT_File_is_not_a_valid_file);
		assertInvalid("${workspace_loc:/app/empty.ort}", Messages.OSAwareness_ORT_File_is_empty);
		// An undefined variable gets the generic error message, not a file-related one.
		assertInvalid("${no_such_variable}", Messages.OSAwareness_ORT_Something_went_wrong);
		ortiText().setText("${workspace_loc:/app/app.ort}");
		assertTrue(tab.isValid(configuration));
		assertNull(tab.getErrorMessage());
		choose(2);
		// After switching to FreeRTOS the row is gone, and validity no longer depends on an ORTI
		// path.
		assertTrue(tab.isValid(configuration));
	}

	@Test
	public void unresolvedVariableStoresOsOnlyAndIsLogged() throws Exception {
		List<IStatus> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		KAPluginActivator.getDefault().getLog().addLogListener(listener);
		try {
			configuration.setAttribute(ORTI, "/stored/os.ort");
			// Clearing the OS first means choose(1) is what adds the row.
			initialize(null);
			choose(1);
			ortiText().setText("${no_such_variable}");
			// The variable cannot be resolved, so apply stores the OS but leaves the earlier ORTI
			// path in place, and logs exactly one error.
			tab.performApply(configuration);
		} finally {
			// The listener is removed in finally so it cannot collect statuses from other tests.
			KAPluginActivator.getDefault().getLog().removeLogListener(listener);
		}
		assertEquals(OSEK, configuration.getAttribute(OS, (String) null));
		assertEquals("/stored/os.ort", configuration.getAttribute(ORTI, ""));
		assertEquals(1, logged.size());
		assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
	}
}
