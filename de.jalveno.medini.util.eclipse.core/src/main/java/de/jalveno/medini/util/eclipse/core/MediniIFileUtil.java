package de.jalveno.medini.util.eclipse.core;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * 
 * This class supports you with functions on files
 * 
 */
public class MediniIFileUtil {

    /**
     * Reads a file as a String.
     * 
     * @param file
     * @return The String representation of the file, or null if the file does not exist.
     * @throws IOException
     * @throws CoreException
     */
    public static String stringFromFile(IFile file) throws IOException, CoreException {
        // A missing file yields null instead of an exception.
        if (file.exists() == false) {
            // missing file..
            return null;
        }

        // Refreshing first makes the workspace state match the disk before the contents are read.
        synchronizeFile(file);
        InputStream fileStream = file.getContents(true);
        StringBuilder fileContent = new StringBuilder();
        try {
            // Bytes are decoded with the platform default charset, not the file's workspace
            // charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileStream));
            // Reads until the end of the stream; ready() may be false before the end.
            while (true) {
                char[] cbuf = new char[4096];
                int i;
                if ((i = reader.read(cbuf)) == -1) {
                    break;
                }
                // Each chunk holds at most 4096 chars, and only the i chars actually read are
                // appended.
                fileContent.append(cbuf, 0, i);
            }
        } finally {
            // Closing the underlying stream releases the file even when reading fails.
            fileStream.close();
        }

        return fileContent.toString();
    }

    /**
     * Creates an IFile with contents from a String, or replaces the contents of an existing one.
     * 
     * @param file
     *            the IFile to create or overwrite
     * @param content
     *            The content as a String used for the file.
     * @throws CoreException
     */
    public static void createFile(IFile file, String content) throws CoreException {

        synchronizeFile(file);
        // Encoded with the platform default charset, matching what stringFromFile decodes.
        ByteArrayInputStream contentStream = new ByteArrayInputStream(content.getBytes());
        if (file.exists()) {
            // FORCE writes even if the resource is out of sync with the disk. No local history is
            // kept.
            file.setContents(contentStream, IResource.FORCE, new NullProgressMonitor());
        } else {
            file.create(contentStream, true, null);
        }
    }

    /**
     * refresh (synchronize) a file
     * 
     * @param file
     * @throws CoreException
     */
    public static void synchronizeFile(IFile file) throws CoreException {
        // DEPTH_ZERO limits the check and the refresh to the file itself.
        if (file.isSynchronized(IResource.DEPTH_ZERO) == false) {
            file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
        }
    }

}
