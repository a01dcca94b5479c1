/*
 * Stand-in for the host IDE's FilteringElementTreeSelectionDialog, which no registry serves: JFace's
 * ElementTreeSelectionDialog with the one constructor the OS Awareness tab calls.
 */
package com.nxp.s32ds.ext.ide.ui.dialogs;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

public class FilteringElementTreeSelectionDialog extends ElementTreeSelectionDialog {

	public FilteringElementTreeSelectionDialog(Shell parent, ILabelProvider labelProvider,
			ITreeContentProvider contentProvider) {
		super(parent, labelProvider, contentProvider);
	}
}
