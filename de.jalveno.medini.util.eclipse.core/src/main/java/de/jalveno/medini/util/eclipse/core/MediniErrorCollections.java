package de.jalveno.medini.util.eclipse.core;

import de.jalveno.medini.util.eclipse.core.internal.MediniUtilEclipseCorePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * <p/>
 * Special MediniErrorCollection that serves as a vessel for several other MediniErrorCollections. The constructor takes
 * a list of MediniErrorCollections and all getters act on the embedded error collections.
 * </p>
 * <p>
 * The following methods and functionality are not available as they only depend on the specific error collection and
 * not those it contains:<br>
 * <br>
 * - adding errors />warnings />items<br>
 * </p>
 * 
 */
public class MediniErrorCollections extends MediniErrorCollection {

    /**
     * The super constructor has already run with this class, so bundleId is this package's name
     * and the inherited items list stays empty.
     */
    private List<MediniErrorCollection> collections = new ArrayList<MediniErrorCollection>();

    /**
     * contructor for ErrorCollections. Arbitrary number of ErrorCollections can be joined into a new MediniErrorCollections site
     * 
     * @param initialCollections
     */
    public MediniErrorCollections(MediniErrorCollection... initialCollections) {
        // Null entries are stored as they are, and the getters below then throw
        // NullPointerException.
        for (MediniErrorCollection collection : initialCollections) {
            this.collections.add(collection);
        }
    }

    /**
     * Returns all Items of all collected MediniErrorCollections as an Array of IStatus
     * 
     * @return IStatus[]
     */
    public IStatus[] toStatusArray() {
        List<IStatus> all = new ArrayList<IStatus>();
        for (MediniErrorCollection collection : collections) {
            // A nested MediniErrorCollections adds the items of its members.
            all.addAll(Arrays.asList(collection.toStatusArray()));
        }
        IStatus[] result = new Status[all.size()];
        all.toArray(result);
        return result;
    }

    /**
     * Returns true if there is at least one status (at any level) in any collected error collection.
     * 
     * @return if errors have been reported
     */
    public boolean hasAny() {
        for (MediniErrorCollection collection : collections) {
            // Delegates like hasError and hasWarning, so a nested MediniErrorCollections sees its
            // members.
            if (collection.hasAny()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if there is at least one errorItem (at any level) in any collected error collection.
     * 
     * @return if errors have been reported
     */
    public boolean hasError() {
        for (MediniErrorCollection collection : collections) {
            if (collection.hasError()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if there is at least one warningItem in any collected error collection.
     * 
     * @return if warnings have been reported
     */
    public boolean hasWarning() {
        for (MediniErrorCollection collection : collections) {
            if (collection.hasWarning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Log error collections
     */
    public void log(String message) {
        MediniUtilEclipseCorePlugin plugin = MediniUtilEclipseCorePlugin.getDefault();
        ILog log = plugin.getLog();
        if (log != null) {
            // The inherited toStatus calls the overridden toStatusArray, so the logged MultiStatus
            // holds the items of all member collections.
            log.log(toStatus(message));
        }
    }

    /**
     * Add an MediniErrorCollection
     * 
     * @param collection
     */
    public void addCollection(MediniErrorCollection collection) {
        collections.add(collection);
    }

    /**
     * Items belong to a member collection. These overrides keep the aggregate's own list empty.
     */
    @Override
    public void addError(String messageID, String... parameters) {
        // An error must not be added here. Each collection must
        // do it separately!
        throw new IllegalStateException("Not allowed");
    }

    @Override
    public void addWarning(String messageID, String... parameters) {
        // A warning must not be added here. Each collection must
        // do it separately!
        throw new IllegalStateException("Not allowed");
    }

    @Override
    public void addItem(String message, int severity, Object... parameters) {
        // An item must not be added here. Each collection must
        // do it separately!
        throw new IllegalStateException("Not allowed");
    }

}
