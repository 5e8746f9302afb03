/*
 * Creates one workspace project for each folder under the bundle's "/examples/" entry and fills it
 * with that folder's files. createExampleProjects walks the top-level entries, and for each new
 * project the recursive copy rebuilds the folder tree inside it. A project name that already
 * exists is skipped, so calling this again only adds projects that are missing.
 */
package de.jalveno.medini.qvt.examples;

import de.jalveno.medini.qvt.cockpit.MediniQvtCockpitPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

/**
 * Creates the example projects shipped in the cockpit bundle's folder "examples", one project a folder.
 * A project that is already in the workspace is left as it is.
 */
public class MediniQVTExamples {

	private static final String EXAMPLES = "/examples/";

	/**
	 * One shared instance is created eagerly; the class keeps no state, so every caller works on
	 * the same bundle and workspace.
	 */
	private static final MediniQVTExamples instance = new MediniQVTExamples();

	public static MediniQVTExamples getDefault() {
		return instance;
	}

	public void createExampleProjects() throws CoreException, IOException {
		Bundle bundle = MediniQvtCockpitPlugin.getDefault().getBundle();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Bundle.getEntryPaths returns null when the path has no entries, so the loop also ends
		// with no examples at all.
		for (Enumeration<String> examples = bundle.getEntryPaths(EXAMPLES); examples != null && examples.hasMoreElements();) {
			String example = examples.nextElement();
			// A folder entry such as "examples/Foo/" ends in a separator, which Path ignores, so
			// the project is named "Foo".
			IProject project = root.getProject(new Path(example).lastSegment());
			if (project.exists()) {
				continue;
			}
			// create and open must come before copy, because folders and files can only be made
			// inside an open project.
			project.create(null);
			project.open(null);
			// The empty path puts the folder's entries at the project root.
			copy(bundle, example, project, "");
		}
	}

	private void copy(Bundle bundle, String folder, IProject project, String path) throws CoreException, IOException {
		// Entry paths are relative to the bundle root, so each subfolder entry is passed back in
		// as the next folder to list.
		for (Enumeration<String> entries = bundle.getEntryPaths(folder); entries != null && entries.hasMoreElements();) {
			String entry = entries.nextElement();
			String name = new Path(entry).lastSegment();
			// Bundle entry paths that end in "/" are folders; they are created first and then
			// filled by recursion.
			if (entry.endsWith("/")) {
				IFolder subfolder = project.getFolder(path + name);
				subfolder.create(true, true, null);
				// The project-relative path grows by one segment a level, e.g. "" then "src/" then
				// "src/gen/".
				copy(bundle, entry, project, path + name + "/");
			} else {
				URL url = bundle.getEntry(entry);
				// try-with-resources closes the bundle stream even when creating the file fails.
				try (InputStream contents = url.openStream()) {
					// The force flag lets the file be created even if the workspace is out of sync
					// with the file system at that location.
					project.getFile(path + name).create(contents, true, null);
				}
			}
		}
	}
}
