package wcds.dbi.oracle;

import hec.db.StatelessDao;

import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.lookup.Lookup;

/**
 * Attempts to lookup a Dao object by type.
 */
public final class CwmsDaoServiceLookup 
{
    private static final Logger LOGGER = Logger.getLogger(CwmsDaoServiceLookup.class.getName());

    private CwmsDaoServiceLookup()
    {
        // Thrown so that even reflective instantiation of this static-only class fails.
        throw new AssertionError("Utilitie class");
    }

    /**
     * Attempts to load a DAO from the default Lookup. Any exception is logged and suppressed.
     *
     * @param daoClass The class to load. This helps determine the proper implementation.
     * @param <T> The dao interface
     * @return The DataAccessObject or null if not found or an error occured
     */
    public static <T extends StatelessDao> T getDao(Class<T> daoClass) {
        T retval = null;
        try {
            // Uses the default Lookup, not the "usace/cwms/db" path used for connection-bound
            // DAOs. A missing registration or a runtime failure yields null with a warning.
            retval = Lookup.getDefault().lookup(daoClass);
            if (retval == null) {
                LOGGER.log(Level.WARNING, "Unable to lookup class: {0} with Lookup API",daoClass);
            }
        } catch (RuntimeException ex) {
            LOGGER.log(Level.WARNING, "Error to looking up class: " + daoClass + " with Lookup API",ex);
        }
        return retval;
    }	
}
