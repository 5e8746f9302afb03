/*
 * Builds a project-picking dialog on top of the inherited element selection dialog by overriding
 * its hooks. The choices are the workspace's projects minus an optional exclusion collection,
 * recomputed on each call. Title, message and combo label come from message keys looked up against
 * this class.
 */
package de.jalveno.medini.util.eclipse.dialogs;

import de.jalveno.medini.util.eclipse.core.nls.MediniMessagesUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;

public class ProjectSelectionDialog extends AbstractElementSelectionDialog {
	
	/**
	 * Null means nothing is excluded, as with the one-argument constructor; the collection
	 * constructor keeps the caller's collection itself, so later changes to it show up the next
	 * time the elements are gathered.
	 */
	protected Collection<IProject> projectsToExclude;
	
	/**
	 * Creates a dialog offering all projects of the workspace.
	 *
	 * @param parentShell
	 */
	public ProjectSelectionDialog(Shell parentShell) {
		super(parentShell);
	}
	
	/**
	 * @param parentShell
	 * @param projectToExclude the project that should be excluded from the list of selectable projects
	 * @pre projectToExclude != null
	 */
	public ProjectSelectionDialog(Shell parentShell, IProject projectToExclude) {
		super(parentShell);
		
		this.projectsToExclude = new ArrayList<IProject>();
		// A null argument makes this assertion throw, so the constructor fails rather than storing
		// a null project in the exclusion list.
		Assert.isNotNull(projectToExclude, "The projectToExclude parameter cannot be null");
		
		this.projectsToExclude.add(projectToExclude);
	}
	
	/**
	 * @param parentShell
	 * @param projectsToExclude the projects that should be excluded from the list of selectable projects
	 */
	public ProjectSelectionDialog(Shell parentShell, Collection<IProject> projectsToExclude) {
		super(parentShell);
		
		// Stored as given; null is accepted and means no project is excluded.
		this.projectsToExclude = projectsToExclude;
	}
	
	@Override
	protected String getComboLabelText() {
		return MediniMessagesUtil.getString("ProjectSelectionDialog.dialog.comboBoxLabel", ProjectSelectionDialog.class);
	}

	@Override
	protected Collection<? extends Object> getElementsToSelect() {
		ArrayList<IProject> projectsToSelect = new ArrayList<IProject>();
		
		// Keeps the workspace order of the projects. For example, projects A, B and C with
		// exclusion {B} yield A and C.
		for (IProject tmpProject : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if(projectsToExclude == null || (!projectsToExclude.contains(tmpProject))){
				projectsToSelect.add(tmpProject);
			}			
		}
		
		return projectsToSelect;
	}

	@Override
	protected String getMessageForTitleArea() {
		return MediniMessagesUtil.getString("ProjectSelectionDialog.dialog.message", ProjectSelectionDialog.class);
	}

	@Override
	protected String getTitle() {
		return MediniMessagesUtil.getString("ProjectSelectionDialog.dialog.title", ProjectSelectionDialog.class);
	}

	@Override
	protected IBaseLabelProvider getComboViewerLabelProvider() {
		return new LabelProvider(){

			@Override
			public String getText(Object element) {
					// Non-project elements fall back to the default text of LabelProvider.
					if (element instanceof IProject) {
							return ((IProject)element).getName();
					}
					else
							return super.getText(element);
			}
			
		};
	}

}
