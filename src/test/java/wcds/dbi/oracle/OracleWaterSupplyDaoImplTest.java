/*
 * Drives the water supply DAO through water users, their contracts, the contract type list and
 * contract accounting under project KEYS of office SWT. Each test takes one pooled connection,
 * binds the DAO to it and returns it without committing in tearDown(). Helpers store the rows a
 * test needs in the order types, user, contract, accounting. The tests show that lookups by name
 * ignore case and that contract stores can fail if the row exists and keep or clear unset fields.
 * They also show that delete actions decide whether contracts and accounting block a delete or go
 * with it.
 */
package wcds.dbi.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;
import hec.data.lookup.JDomLookupTypeImpl;
import hec.data.watersupply.IContractWaterSupplyAccounting;
import hec.data.watersupply.IWaterUser;
import hec.data.watersupply.IWaterUserContract;
import hec.data.watersupply.IWaterUserContractRef;
import hec.data.watersupply.JDomContractWaterSupplyAccountingImpl;
import hec.data.watersupply.JDomWaterUserContractImpl;
import hec.data.watersupply.JDomWaterUserContractRef;
import hec.data.watersupply.JDomWaterUserImpl;
import hec.db.DbIoException;
import hec.db.WaterSupplyDao;
import hec.db.cwms.CwmsWaterSupplyDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Water users, contracts, contract types and accounting through the factory's WaterSupplyDao on the H2 stand-in. */
public class OracleWaterSupplyDaoImplTest
{
	/**
	 * Project of every water user here; users stored at another project are left out of its lists.
	 */
	private static final LocationTemplate PROJECT = new LocationTemplate("SWT", "KEYS");

	private OracleDirectDataAccessFactoryImpl _factory;
	private Connection _connection;
	private WaterSupplyDao _dao;

	@Before
	public void setUp() throws Exception
	{
		_factory = OracleDirectDataAccessFactoryTest.demoFactory(OracleDirectDataAccessFactoryTest.newUrl());
		// The DAO is bound to this one connection; tearDown() returns it with false and leaves the
		// factory open.
		_connection = _factory.getPooledConnection();
		_dao = _factory.getDao(WaterSupplyDao.class, _connection);
	}

	@After
	public void tearDown() throws Exception
	{
		_factory.closeConnection(_connection, false);
	}

	private static List<String> names(List<IWaterUser> users)
	{
		return users.stream().map(IWaterUser::getEntityName).collect(Collectors.toList());
	}

	private IWaterUser user(String name) throws DbIoException
	{
		// Stored at once with water right "right of " plus the name, e.g. Tulsa gets "right of
		// Tulsa".
		IWaterUser user = new JDomWaterUserImpl(PROJECT, name, "right of " + name);
		_dao.storeWaterUser(user);
		return user;
	}

	private JDomWaterUserContractImpl contract(IWaterUser user, String name, String type, double storage)
	{
		JDomWaterUserContractImpl contract = new JDomWaterUserContractImpl(user, name);
		// Only office and display value are set here; the tooltip read back later ("Surplus
		// contract") comes from the list stored by storeTypes().
		contract.setContractType(new JDomLookupTypeImpl("SWT", type, null, true));
		contract.setEffectiveDate(new Date(1_000_000L));
		contract.setContractedStorage(storage, "m3");
		// The reads below expect this first location back as the pump-out location and a null
		// pump-in location.
		contract.setPumpLocations(new LocationTemplate("SWT", "KEYS-Pump1"), null, null);
		return contract;
	}

	private void storeTypes(String... types) throws DbIoException
	{
		// Each name becomes an active SWT type with tooltip name + " contract", e.g. Storage gives
		// "Storage contract".
		_dao.setWaterSupplyContractTypeList(Arrays.stream(types)
				.map(t -> new JDomLookupTypeImpl("SWT", t, t + " contract", true)).collect(Collectors.toList()));
	}

	@Test
	public void storesListsReadsRenamesAndDeletesWaterUsers() throws Exception
	{
		user("Tulsa");
		// Overwrites Tulsa's water right and adds a user at project EUFA, which the KEYS list must
		// not show.
		_dao.storeWaterUserList(Arrays.asList(new JDomWaterUserImpl(PROJECT, "Broken Arrow", "BA"),
				new JDomWaterUserImpl(PROJECT, "Tulsa", "new right"),
				new JDomWaterUserImpl(new LocationTemplate("SWT", "EUFA"), "Other", null)));
		// Users of the project come back in name order.
		assertEquals(Arrays.asList("Broken Arrow", "Tulsa"), names(_dao.retrieveWaterUserList(PROJECT)));
		// Lower-case "tulsa" still finds Tulsa, now holding the right from the list store.
		IWaterUser tulsa = _dao.retrieveWaterUser(PROJECT, "tulsa");
		assertEquals("new right", tulsa.getWaterRight());
		assertEquals(PROJECT, tulsa.getProjectLocationRef());

		_dao.renameWaterUser(tulsa, "Tulsa Metro");
		assertEquals(Arrays.asList("Broken Arrow", "Tulsa Metro"), names(_dao.retrieveWaterUserList(PROJECT)));
		// delete_key succeeds here because Broken Arrow has no contracts; the last test shows the
		// same action refused when contracts exist.
		_dao.deleteWaterUser("SWT", "KEYS", "Broken Arrow", "delete_key");
		assertEquals(Arrays.asList("Tulsa Metro"), names(_dao.retrieveWaterUserList(PROJECT)));
		try
		{
			_dao.retrieveWaterUser(PROJECT, "Broken Arrow");
			fail("a deleted water user must not be found");
		}
		catch (DbIoException e)
		{
			// Not-found is read from the wrapped SQLException's vendor code, not from the
			// exception type.
			assertEquals(1403, ((SQLException) e.getCause()).getErrorCode());
		}
	}

	@Test
	public void storesListsReadsRenamesAndDeletesContracts() throws Exception
	{
		storeTypes("Storage", "Surplus");
		IWaterUser user = user("Tulsa");
		_dao.storeWaterUserContract(contract(user, "C1", "Storage", 1000.0));
		_dao.storeContractList(Arrays.asList(contract(user, "C2", "Surplus", 20.0), contract(user, "C3", "Storage", 30.0)));
		JDomWaterUserContractImpl update = new JDomWaterUserContractImpl(user, "C2");
		// Only storage is set, and the flags false, true keep C2's type, date and pump location,
		// which the reads below still find.
		update.setContractedStorage(1.0, "ac-ft");
		_dao.storeContractList(Arrays.asList(update), false, true);

		List<IWaterUserContract> contracts = _dao.retrieveWaterUserContractList(user);
		assertEquals(Arrays.asList("C1", "C2", "C3"),
				contracts.stream().map(IWaterUserContract::getContractName).collect(Collectors.toList()));
		// Lower-case "c2" finds C2; its 1 ac-ft comes back as 1233.48183754752 in m3, the unit
		// reported.
		IWaterUserContract c2 = _dao.retrieveWaterUserContract(new JDomWaterUserContractRef(user, "c2"));
		assertEquals(1233.48183754752, c2.getContractedStorage(), 1e-9);
		assertEquals("m3", c2.getStorageUnit());
		assertEquals("Surplus", c2.getContractType().getDisplayValue());
		assertEquals("Surplus contract", c2.getContractType().getTooltip());
		assertEquals(new Date(1_000_000L), c2.getEffectiveDate());
		assertEquals(new LocationTemplate("SWT", "KEYS-Pump1"), c2.getPumpOutLocation());
		assertNull(c2.getPumpInLocation());

		// After the rename and delete, C1 and C2b remain in name order.
		_dao.renameWaterUserContract(c2, "C2b");
		_dao.deleteWaterUserContract(new JDomWaterUserContractRef(user, "C3"), "delete_key");
		assertEquals(Arrays.asList("C1", "C2b"), _dao.retrieveWaterUserContractList(user).stream()
				.map(IWaterUserContract::getContractName).collect(Collectors.toList()));
	}

	@Test
	public void storeWithoutIgnoreNullsClearsAndFailIfExistsRefuses() throws Exception
	{
		storeTypes("Storage");
		IWaterUser user = user("Tulsa");
		// Flags true, false: fail if the contract exists, and do not ignore nulls.
		_dao.storeContractList(Arrays.asList(contract(user, "C1", "Storage", 10.0)), true, false);
		// The one-argument store of a bare C1 clears its type and storage, so it does not ignore
		// nulls.
		_dao.storeContractList(Arrays.asList(new JDomWaterUserContractImpl(user, "C1")));
		IWaterUserContract cleared = _dao.retrieveWaterUserContract(new JDomWaterUserContractRef(user, "C1"));
		assertNull(cleared.getContractType());
		assertNull(cleared.getContractedStorage());
		try
		{
			// A second fail-if-exists store is refused with an SQLException cause and writes
			// nothing: storage stays null rather than 5.
			_dao.storeContractList(Arrays.asList(contract(user, "C1", "Storage", 5.0)), true, false);
			fail("fail-if-exists over an existing contract must fail");
		}
		catch (DbIoException e)
		{
			assertTrue(e.getCause() instanceof SQLException);
		}
		assertNull(_dao.retrieveWaterUserContract(new JDomWaterUserContractRef(user, "C1")).getContractedStorage());
	}

	@Test
	public void readsAndReplacesTheContractTypeList() throws Exception
	{
		storeTypes("Storage", "Surplus");
		// Changes Storage's tooltip and active flag and adds an SWL type; Surplus, absent from
		// this list, is still returned for SWT afterwards, so the call adds and updates without
		// removing.
		_dao.setWaterSupplyContractTypeList(Arrays.asList(new JDomLookupTypeImpl("SWT", "Storage", "changed", false),
				new JDomLookupTypeImpl("SWL", "Irrigation", null, true)));
		// Committed so the second pooled connection sees the new list.
		_connection.commit();
		Connection other = _factory.getPooledConnection();
		try
		{
			// The stateless DAO registered for the default lookup reads what the bound one wrote.
			List<ILookupType> types = _factory.getDao(CwmsWaterSupplyDao.class).retrieveWaterSupplyContractTypeList(other, "SWT");
			// Two SWT types, Storage first, then Surplus; the SWL type is read separately through
			// the bound DAO.
			assertEquals(2, types.size());
			assertEquals("changed", types.get(0).getTooltip());
			assertFalse(types.get(0).getActive());
			assertEquals("Surplus", types.get(1).getDisplayValue());
			assertEquals("Irrigation", _dao.retrieveWaterSupplyContractTypeList("SWL").get(0).getDisplayValue());
		}
		finally
		{
			_factory.closeConnection(other, false);
		}
	}

	/** Contract C1 of water user Tulsa, stored with flows 1 to count in unit at times step to count * step ms. */
	private IWaterUserContractRef storedAccounting(String unit, long step, int count) throws DbIoException
	{
		// Type, user, contract and accounting are stored in that order.
		storeTypes("Storage");
		JDomWaterUserContractImpl contract = contract(user("Tulsa"), "C1", "Storage", 10.0);
		_dao.storeWaterUserContract(contract);
		JDomContractWaterSupplyAccountingImpl accounting = new JDomContractWaterSupplyAccountingImpl(contract, unit);
		for (int i = 1; i <= count; i++)
		{
			// Flow i sits at time i × step ms: step 3 600 000 and count 5 give 1.0 to 5.0 at one
			// to five hours.
			accounting.getFlows().put(new Date(i * step), (double) i);
		}
		_dao.storeAccounting(accounting);
		return contract;
	}

	@Test
	public void storesAccountingAndReadsItBackOverAWindow() throws Exception
	{
		IWaterUserContractRef contract = storedAccounting("cfs", 3_600_000L, 5);
		// Both ends inclusive with a limit of 0 return all five flows; flows stored in cfs come
		// back in cms, 1 cfs being 0.028316846592 cms.
		IContractWaterSupplyAccounting read = _dao.retrieveAccounting(contract, new Date(3_600_000L),
				new Date(5 * 3_600_000L), true, true, true, 0);
		assertEquals(5, read.getFlows().size());
		assertEquals("cms", read.getFlowUnit());
		assertEquals(0.028316846592, read.getFlows().firstEntry().getValue(), 1e-12);
	}

	@Test
	public void accountingWindowHonoursInclusivityAndHeadOrTailLimits() throws Exception
	{
		// Times 1 to 5 ms hold values 1.0 to 5.0.
		IWaterUserContractRef contract = storedAccounting("cms", 1, 5);
		Date start = new Date(1);
		Date end = new Date(5);
		// Exclusive ends drop the flows at 1 and 5 ms, leaving 2, 3 and 4; with inclusive ends and
		// a limit of 2, the next-to-last flag true keeps the first two and false the last two.
		assertEquals(Arrays.asList(2.0, 3.0, 4.0), values(_dao.retrieveAccounting(contract, start, end, false, false, true, 0)));
		assertEquals(Arrays.asList(1.0, 2.0), values(_dao.retrieveAccounting(contract, start, end, true, true, true, 2)));
		assertEquals(Arrays.asList(4.0, 5.0), values(_dao.retrieveAccounting(contract, start, end, true, true, false, 2)));
	}

	private static List<Double> values(IContractWaterSupplyAccounting accounting)
	{
		// getFlows() supports firstEntry(), so it is a navigable map and its values come in time
		// order.
		return accounting.getFlows().values().stream().collect(Collectors.toList());
	}

	@Test
	public void deleteActionsKeepOrRemoveWhatHangsOnTheKey() throws Exception
	{
		// One flow at 1 ms under contract C1 of Tulsa.
		IWaterUser user = storedAccounting("cms", 1, 1).getWaterUser();
		// A renamed water user keeps its contracts and their accounting.
		_dao.renameWaterUser(user, "Metro");
		IWaterUser metro = _dao.retrieveWaterUser(PROJECT, "Metro");
		JDomWaterUserContractRef ref = new JDomWaterUserContractRef(metro, "C1");
		// Null start and end read the whole accounting record.
		assertEquals(1, _dao.retrieveAccounting(ref, null, null, true, true, true, 0).getFlows().size());
		// delete_key and an unknown action are both refused while the user has a contract, and the
		// contract stays.
		for (String refused : new String[] {"delete_key", "bogus"})
		{
			try
			{
				_dao.deleteWaterUser("SWT", "KEYS", "Metro", refused);
				fail(refused + " must not delete a water user with contracts");
			}
			catch (DbIoException expected)
			{
				assertEquals(1, _dao.retrieveWaterUserContractList(metro).size());
			}
		}
		// delete_data removes the contract's accounting but keeps the contract.
		_dao.deleteWaterUserContract(ref, "delete_data");
		assertTrue(_dao.retrieveAccounting(ref, null, null, true, true, true, 0).getFlows().isEmpty());
		assertEquals(1, _dao.retrieveWaterUserContractList(metro).size());
		JDomContractWaterSupplyAccountingImpl again = new JDomContractWaterSupplyAccountingImpl(ref, "cms");
		again.getFlows().put(new Date(2), 2.0);
		_dao.storeAccounting(again);
		// DELETE_ALL removes the user with its contract and the accounting just stored; actions
		// are accepted in upper as well as lower case.
		_dao.deleteWaterUser("SWT", "KEYS", "Metro", "DELETE_ALL");
		assertTrue(_dao.retrieveWaterUserList(PROJECT).isEmpty());
	}
}
