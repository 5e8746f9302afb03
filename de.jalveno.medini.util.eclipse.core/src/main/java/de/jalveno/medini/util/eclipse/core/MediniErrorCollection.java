package de.jalveno.medini.util.eclipse.core;

import de.jalveno.medini.util.eclipse.core.internal.MediniUtilEclipseCorePlugin;
import de.jalveno.medini.util.eclipse.core.nls.MediniMessagesUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * A MediniErrorCollection offers the possibility to create internationalized and nicely formatted error messages using
 * the MessagesUtil.
 * 
 */
public class MediniErrorCollection {

    /**
     * the collected IStatus messages
     */
    protected List<IStatus> items;

    private Class<?> reporterClass;

    private String bundleId;

    private String reporterClassShortName;

    /**
     * @return the id of the messages bundle
     */
    public String getBundleId() {
        return bundleId;
    }

    /**
     * Set the id of the messages bundle
     * @param id
     */
    public void setBundleId(String id) {
        bundleId = id;
    }

    /**
     * Creates a new MediniErrorCollection
     */
    public MediniErrorCollection() {
        // Without a reporter, message keys start with "MediniErrorCollection." and the status
        // plug-in id is this package's name.
        this(MediniErrorCollection.class);
    }

    /**
     * Creates a new MediniErrorCollection
     */
    public MediniErrorCollection(Class<?> clazz) {
        reporterClass = clazz;
        items = new ArrayList<IStatus>();

        // simple name of the reporter class
        // which will be used as a prefix for message ids
        reporterClassShortName = reporterClass.getName();
        // Keeps the part after the last dot. For a nested class the '$' stays in the name, as in
        // "Outer$Inner".
        reporterClassShortName = reporterClassShortName.substring(reporterClassShortName.lastIndexOf('.') + 1);

        // bundleId has the same package name as reporter class
        bundleId = reporterClass.getPackage().getName();

    }

    /**
     * Creates a new MediniErrorCollection
     * 
     * @param reporter
     *            - the object which will report some errors e.g.: this or parser
     */
    public MediniErrorCollection(Object reporter) {
        this(reporter.getClass());
    }

    /**
     * Adds an error to the error collection.
     * 
     * @param messageID
     *            The last part of the message identifier. The message id starts with the className and a period,
     *            followed by "error." and the messageID.
     * @param parameters
     *            Used for parameterized messages.
     */
    public void addError(String messageID, String... parameters) {
        // The key is "<ShortName>.error.<messageID>", looked up relative to the reporter class.
        String message = MediniMessagesUtil.getFormattedString(
                reporterClassShortName + ".error." + messageID, parameters, reporterClass);
        addItem(message, IStatus.ERROR);
    }

    /**
     * Adds an warning to the error collection.
     * 
     * @param messageID
     *            The last part of the message identifier. The message id starts with the className and a period,
     *            followed by "warning." and the messageID.
     * @param parameters
     *            Used for parameterized messages.
     */
    public void addWarning(String messageID, String... parameters) {
        // The key is "<ShortName>.warning.<messageID>".
        String message = MediniMessagesUtil.getFormattedString(reporterClassShortName + ".warning." + messageID, parameters, reporterClass);
        addItem(message, IStatus.WARNING);
    }

    /**
     * @param message
     * @param severity
     * @param parameters
     *            an optionally attached exception, only the first object in the array is processed
     */
    public void addItem(String message, int severity, Object... parameters) {
        // Only a Throwable in the first position is attached, and all other parameters are
        // ignored. The message is used as given, without formatting.
        items.add(messageToStatus(message, bundleId, severity, parameters.length > 0 && parameters[0] instanceof Throwable ? (Throwable) parameters[0]
                : null));
    }

    /**
     * Assembles a MultiStatus containing all child items.
     * 
     * @return the MultiStatus
     */
    public IStatus toStatus(String message) {
        // The MultiStatus takes its severity from its children, so an empty collection yields an
        // OK status.
        return new MultiStatus(bundleId, hasError() ? IStatus.ERROR : IStatus.WARNING, toStatusArray(), message, null);
    }

    /**
     * Returns all Items of this MediniErrorCollection as an Array of IStatus
     * 
     * @return IStatus[]
     */
    public IStatus[] toStatusArray() {
        // The array is typed Status[], so every item must be a Status instance or toArray throws
        // ArrayStoreException.
        IStatus[] result = new Status[items.size()];
        items.toArray(result);
        return result;
    }

    /**
     * Returns true if there is at least one status (at any level) in this error collection.
     * 
     * @return if errors have been reported
     */
    public boolean hasAny() {
        if (items.size() > 0)
            return true;
        return false;
    }

    /**
     * Returns true if there is at least one errorItem (at any level) in this error collection.
     * 
     * @return if errors have been reported
     */
    public boolean hasError() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSeverity() == IStatus.ERROR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if there is at least one warningItem in this error collection.
     * 
     * @return if warnings have been reported
     */
    public boolean hasWarning() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSeverity() == IStatus.WARNING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Log error collection
     */
    public void log(String message) {
        // getDefault() is dereferenced directly, so the plug-in must be active. Only a missing log
        // is tolerated.
        MediniUtilEclipseCorePlugin plugin = MediniUtilEclipseCorePlugin.getDefault();
        ILog log = plugin.getLog();
        if (log != null) {
            log.log(toStatus(message));
        }
    }

    /**
     * Log error collection
     */
    public void log(String format, String arguments) {
        // The single argument fills {0} of the format.
        log(MessageFormat.format(format, arguments));
    }

    private static IStatus messageToStatus(String message, String id, int severity, Throwable throwable) {
        return new Status(severity, id, message, throwable);
    }
}
