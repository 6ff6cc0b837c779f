/*
 * Stores, retrieves, updates, deletes and searches text records by ID by passing each call to a
 * CwmsDbText service. Every public method builds a fresh service on the given connection, calls it
 * once, and turns any SQLException into a DbIoException. The retrieve methods are the exception:
 * they throw DbNoDataFoundException for one error code, so callers can tell a missing record from
 * other failures. No state is kept between calls, so the methods can be called in any order.
 */
package wcds.dbi.oracle.cwms;

import hec.db.DbIoException;
import hec.db.DbNoDataFoundException;
import hec.db.cwms.CwmsTextDao;

import java.sql.Connection;
import java.sql.SQLException;

import usace.cwms.db.dao.ifc.text.CwmsDbText;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

/**
 * Impl of <code>CwmsTextDao</code>.
 *
 *
 */
public class CwmsTextDaoImpl extends CwmsDaoImpl implements CwmsTextDao {

	/**
	 * A new CwmsDbText is looked up for the passed connection on every call and never cached, so
	 * each operation runs on whichever connection the caller supplies.
	 */
	public CwmsDbText buildCwmsDbText(Connection conn) throws SQLException {
		return CwmsDbServiceLookup.buildCwmsDb(CwmsDbText.class, conn);
	}

	/**
	 * Store or update text data.
	 * @throws DbIoException
	 */
	@Override
	public long storeText(Connection conn, String id, String text) throws DbIoException {
		try {
			CwmsDbText cwmsDbText = buildCwmsDbText(conn);
			return cwmsDbText.storeText(conn, id, text);
			}
		catch ( SQLException e ) {
			// Only SQLException is wrapped; any other exception from the lookup or the text
			// service passes through unchanged.
			throw new DbIoException(e);
			}
		}


	/**
	 * Same as the three-argument form, but the description is forwarded with the text.
	 */
	@Override
	public long storeText(Connection conn, String id, String text, String description) throws DbIoException {
		try {
			CwmsDbText cwmsDbText = buildCwmsDbText(conn);
			return cwmsDbText.storeText(conn, id, text, description);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/**
	 * failIfExists is forwarded unchanged; what happens when the ID already exists is decided by
	 * CwmsDbText, not here.
	 */
	@Override
	public long storeText(Connection conn, String id, String text, String description, boolean failIfExists) throws DbIoException {
		try {
			CwmsDbText cwmsDbText = buildCwmsDbText(conn);
			return cwmsDbText.storeText(conn, id, text, description, failIfExists);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/**
	 * The only storeText overload that names an office explicitly; the shorter overloads leave the
	 * office to CwmsDbText.
	 */
	@Override
	public long storeText(Connection conn, String id, String text, String description, boolean failIfExists, String officeId) throws DbIoException {
		try {
			CwmsDbText cwmsDbText = buildCwmsDbText(conn);
			return cwmsDbText.storeText(conn, id, text, description, failIfExists, officeId);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}

	/**
	 * Query the cwms table for the clob text data.
	 * @throws DbIoException
	 */
	@Override
	public String retrieveText(Connection conn, String id) throws DbIoException {
		try {
			CwmsDbText cwmsDbText = buildCwmsDbText(conn);
			return cwmsDbText.retrieveText(conn, id);
			}
		catch ( SQLException e ) {
			// The constant is redeclared inside each retrieve method rather than shared as a
			// field.
			final int NO_DATA_ERROR_CODE = 1403;
			// For example, an SQLException with error code 1403 becomes DbNoDataFoundException,
			// while one with any other code falls through to DbIoException below.
			if ( e.getErrorCode() == NO_DATA_ERROR_CODE ) {
				throw new DbNoDataFoundException(e);
				}
			throw new DbIoException(e);
			}
		}


	@Override
	public String retrieveText(Connection conn, String id, String officeId) throws DbIoException {
		try {
			CwmsDbText cwmsDbText = buildCwmsDbText(conn);
			return cwmsDbText.retrieveText(conn, id, officeId);
			}
		catch ( SQLException e ) {
			// Same error code mapping as the two-argument retrieveText, so both overloads report a
			// missing record the same way.
			final int NO_DATA_ERROR_CODE = 1403;
			if ( e.getErrorCode() == NO_DATA_ERROR_CODE ) {
				throw new DbNoDataFoundException(e);
				}
			throw new DbIoException(e);
			}
		}

	/**
	 * Update a text record.
	 * @throws DbIoException
	 */
	@Override
	public void updateText(Connection conn, String id, String text) throws DbIoException {
		try {
			CwmsDbText cwmsDbText = buildCwmsDbText(conn);
			cwmsDbText.updateText(conn, id, text);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	@Override
	public void updateText(Connection conn, String id, String text, String description) throws DbIoException {
		try {
			CwmsDbText cwmsDbText = buildCwmsDbText(conn);
			cwmsDbText.updateText(conn, id, text, description);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/**
	 * ignoreNulls is passed straight to CwmsDbText, which decides how null text or description is
	 * treated.
	 */
	@Override
	public void updateText(Connection conn, String id, String text, String description, boolean ignoreNulls) throws DbIoException {
		try {
			CwmsDbText cwmsDbText = buildCwmsDbText(conn);
			cwmsDbText.updateText(conn, id, text, description, ignoreNulls);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/**
	 * The office-specific form of the update; the shorter overloads send fewer arguments to
	 * CwmsDbText.
	 */
	@Override
	public void updateText(Connection conn, String id, String text, String description, boolean ignoreNulls, String officeId) throws DbIoException {
		try {
			CwmsDbText cwmsDbText = buildCwmsDbText(conn);
			cwmsDbText.updateText(conn, id, text, description, ignoreNulls, officeId);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}

	/**
	 * Delete text record.
	 * @throws DbIoException
	 */
	@Override
	public void deleteText(Connection conn, String id) throws DbIoException {
		try {
			CwmsDbText cwmsDbText = buildCwmsDbText(conn);
			cwmsDbText.deleteText(conn, id);
			}
		catch ( SQLException e ) {
			// A failed delete is reported only as DbIoException; unlike retrieveText, no error
			// code is checked here.
			throw new DbIoException(e);
			}
		}


	@Override
	public void deleteText(Connection conn, String id, String officeId) throws DbIoException {
		try {
			CwmsDbText cwmsDbText = buildCwmsDbText(conn);
			cwmsDbText.deleteText(conn, id, officeId);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}

	/**
	 * Using masks, return a list of matching ids.
	 *
	 * @param idMasks the ID mask(s) to match.
	 *
	 * @param officeIdMasks the office ID mask(s) to match.
	 *
	 * @return a two dimension String array where each row contains [ID, Office ID].
	 *
	 * @throws DbIoException
	 */
	@Override
	public String[][] getMatchingIds(Connection conn, String idMasks, String officeIdMasks) throws DbIoException  {
		try {
			CwmsDbText cwmsDbText = buildCwmsDbText(conn);
			// The array from CwmsDbText is returned as is, with no filtering or reordering of the
			// [ID, Office ID] rows.
			return cwmsDbText.getMatchingIds(conn, idMasks, officeIdMasks);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


}
