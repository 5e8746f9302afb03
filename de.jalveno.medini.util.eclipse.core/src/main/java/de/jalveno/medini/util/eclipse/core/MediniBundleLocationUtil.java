package de.jalveno.medini.util.eclipse.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

/**
 * Static helpers that resolve resources inside installed bundles. The private constructor keeps
 * the class from being instantiated.
 */
public class MediniBundleLocationUtil {

    private MediniBundleLocationUtil() {}
    
    /**
     * gets the URL to a resource
     * @param pluginID
     * @param path a relative path starting with '/'
     * @return URL to the resource - or null if the resource cannot be found
     */
    @SuppressWarnings("unchecked")
    public static URL getURL(String pluginID, String path) {
        Bundle bundle = Platform.getBundle(pluginID);
        Path relativePath = new Path(path);
        // FileLocator.find returns null when the path does not exist in the bundle, and the
        // methods below pass that null on. The empty override map leaves path variables to be
        // resolved from the running platform.
        return FileLocator.find(bundle, relativePath, Collections.EMPTY_MAP);
    }
    
    /**
     * get an input stream for a resource
     * @param pluginID
     * @param path a relative path starting with '/'
     * @return InputStream for the resource, null if the resource does not exist and the stream cannot be opened 
     * @throws IOException
     */
    public static InputStream getInputStream(String pluginID, String path) throws IOException {
        URL url = getURL(pluginID, path);
        return url == null ? null : url.openStream();
    }

    public static URL getFileURL(String pluginID, String path) throws IOException {
        URL url = getURL(pluginID, path);
        // toFileURL may first extract the resource from a jarred bundle into a cache, so that a
        // file: URL can be returned.
        return url == null ? null : FileLocator.toFileURL(url);
    }

    /**
     * create or retrieve a file in the state location of a plug-in. Please note: the file is not automatically
     * inserted into the Eclipse workspace. Therefore, if you want to change it, refresh it first. 
     *
     * @param plugin
     *            The plugin in whose state location the file should be created.
     * @param fileName
     *            A name for the file. The name should not contain path separators ("/").
     * @return the file
     * @throws MediniException if an error occurs (file cannot be created)
     */
    public static File getStateLocationFile(Plugin plugin, String fileName) throws MediniException {
        // Only existence is checked. An existing file is returned unchanged, and a new one is
        // created empty.
        File stateLocationFile = plugin.getStateLocation().append(fileName).toFile();
        if(stateLocationFile.exists() == false) {
            try {
                stateLocationFile.createNewFile();
            }
            catch (IOException e) {
                // The status carries this bundle's id, not the id of the calling plug-in.
                throw MediniExceptionUtil.getMediniException(
                        "Error creating file " + fileName + 
                        " in the state location of plug-in " + plugin.getBundle().getBundleId() + ". ", 
                        e, 
                        "de.jalveno.medini.util.eclipse.core");
            }
        }
        return stateLocationFile;
    }

    /**
     * gets a resource file and converts it to an absolute file-system path
     * @param pluginID
     * @param path a relative path starting with '/'
     * @return absolute path
     * @throws IOException
     * @throws URISyntaxException
     */
    public static String getAbsolutePath(String pluginID, String path) throws IOException, URISyntaxException {
        URL url = getFileURL(pluginID, path);
        // Null is passed through when the resource is not found.
        return url == null ? null : new File(url.getPath()).getAbsolutePath();
    }

}
