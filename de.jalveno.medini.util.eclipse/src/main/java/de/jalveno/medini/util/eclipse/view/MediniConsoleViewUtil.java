package de.jalveno.medini.util.eclipse.view;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

/**
 * Utility class for retrieving and handling Medini Workbench console views.
 */
public class MediniConsoleViewUtil {

    /**
     * This method returns the Medini Cockpit console view with the given name.
     * 
     * @param consoleName
     *            The name of the console view.
     * @param reuseExistingConsole
     *            not evaluated; an existing console is reused unless clearConsole is <code>true</code>.
     * @param clearConsole
     *            <code>true</code> to replace an existing console by a new, empty console, <code>false</code> to let the contents remain.
     * 
     * @return The console with the given name if it exists, otherwise a new console instance with the given name
     * 
     * @see IConsoleManager#getConsoles()
     */
    public static MessageConsole getConsoleView(final String consoleName, final boolean reuseExistingConsole, final boolean clearConsole) {
        final ConsolePlugin plugin = ConsolePlugin.getDefault();
        final IConsoleManager consoleManager = plugin.getConsoleManager();

        // search if the console exists
        MessageConsole result = null;
        IConsole[] existing = consoleManager.getConsoles();
        for (IConsole console : existing) {
            // Takes the first console with that exact name; the cast requires it to be a
            // MessageConsole, otherwise a ClassCastException is thrown.
            if (console.getName().equals(consoleName)) {
                result = (MessageConsole) console;
                break;
            }
        }

        // Clearing replaces the console with a new, empty one of the same name rather than
        // emptying the old console's content.
        if (clearConsole && (result != null)) {
            consoleManager.removeConsoles(new IConsole[] { result });
            result = null;
        }

        if (result == null) {
            result = new MessageConsole(consoleName, null);
        }

        // Called for found and newly created consoles alike, so the result is always registered
        // with the console manager.
        consoleManager.addConsoles(new IConsole[] { result });

        return result;
    }

}
