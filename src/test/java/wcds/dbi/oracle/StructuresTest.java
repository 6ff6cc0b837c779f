/*
 * Exercises the project, outlet, turbine, embankment, lock and basin DAOs end to end, against a
 * new database for each test. Before each test, storeProject builds a factory on a new URL and
 * connects. It takes one pooled connection that every DAO call in the test shares, and it stores
 * the KEYS project, which all structures name as their parent. The helpers build domain objects in
 * office SWT, and t(hour) spaces dates one hour apart so that gate and turbine changes fall inside
 * the t(0) to t(10) window. Failures the DAOs refuse surface as DbIoException.
 */
package wcds.dbi.oracle;

import static org.junit.Assert.*;

import hec.data.ITimeSeriesDescription;
import hec.data.Parameter;
import hec.data.basin.*;
import hec.data.characteristic.JDomCharacteristicTypeRef;
import hec.data.embankment.*;
import hec.data.gates.*;
import hec.data.location.*;
import hec.data.lock.*;
import hec.data.lookup.*;
import hec.data.outlet.*;
import hec.data.project.*;
import hec.data.turbines.*;
import hec.db.*;
import hec.db.cwms.*;

import java.sql.Connection;
import java.util.*;

import org.junit.*;

/** Projects, outlets, turbines, embankments, locks and basins through the factory and the DAOs on the H2 stand-in. */
public class StructuresTest
{
	/**
	 * Parent reference for every structure and the project stored before each test; tests compare
	 * read-back parent refs against it with equals.
	 */
	private static final LocationTemplate KEYS = new LocationTemplate("SWT", "KEYS");
	/**
	 * Delete action passed to each structure and project delete; deleteBasin takes no action
	 * argument.
	 */
	private static final String KEY = "DELETE_KEY";
	private OracleDirectDataAccessFactoryImpl factory;
	private Connection c;
	private CwmsProjectDao projects;
	private CwmsOutletDao outlets;

	@Before
	public void storeProject() throws Exception
	{
		// A new URL per test means no rows carry over from one test to the next.
		factory = OracleDirectDataAccessFactoryTest.demoFactory(OracleDirectDataAccessFactoryTest.newUrl());
		factory.connect();
		// This one connection is used by every DAO call in the test and is handed back in close.
		c = factory.getPooledConnection();
		projects = factory.getDao(CwmsProjectDao.class);
		outlets = factory.getDao(CwmsOutletDao.class);
		// Stored first so that every outlet, turbine, embankment and lock stored later has an
		// existing KEYS project above it.
		projects.storeProject(c, project("KEYS"));
	}

	@After
	public void close()
	{
		factory.closeConnection(c, false);
		factory.close();
	}

	private static IProject project(String id)
	{
		JDomProject project = new JDomProject(new Location("SWT", id));
		project.setProjectOwner("USACE");
		return project;
	}

	private static Location location(String id)
	{
		Location location = new Location("SWT", id);
		// The public name is derived from the id, so outlet("KEYS-TG1", ...) reads back "KEYS-TG1
		// name".
		location.setPublicName(id + " name");
		return location;
	}

	private static LocationTemplate ref(String id)
	{
		return new LocationTemplate("SWT", id);
	}

	private static Date t(int hour)
	{
		// The long multiplier keeps the product in long arithmetic; t(3) is 10,800,000 ms after
		// t(0).
		return new Date(1_700_000_000_000L + hour * 3_600_000L);
	}

	private static JDomLookupTypeImpl lookup(String value)
	{
		// The tooltip is the value plus " tip", so lookup("Riprap") carries "Riprap tip", which
		// the embankment test checks.
		return new JDomLookupTypeImpl("SWT", value, value + " tip", true);
	}

	/** The location ids of structures (getLocation) or projects (getProjectLocation). */
	private static List<String> ids(List<?> objects) throws Exception
	{
		List<String> ids = new ArrayList<>();
		for (Object o : objects)
		{
			// Picks the accessor by runtime type, and either accessor must be public and return a
			// Location, or the cast or lookup throws.
			ids.add(((Location) o.getClass().getMethod(o instanceof IProject ? "getProjectLocation" : "getLocation").invoke(o)).getLocationId());
		}
		return ids;
	}

	private JDomOutletImpl outlet(String id, String ratingGroup) throws Exception
	{
		// A null rating group builds an outlet that store refuses, which the outlet test checks.
		return new JDomOutletImpl(KEYS, location(id), new JDomCharacteristicTypeRef("SWT", null, "Gate"),
				ratingGroup == null ? null : new LocationGroupRef("SWT", "Rating", ratingGroup));
	}

	@Test
	public void projectsAreStoredListedRenamedAndDeleted() throws Exception
	{
		projects.storeProject(c, project("EUFA"));
		// Lower-case office and id still find KEYS, so this lookup ignores case.
		IProject read = projects.retrieveProject(c, "swt", "keys");
		assertEquals("USACE", read.getProjectOwner());
		assertFalse(read.isModified());
		assertNull(projects.retrieveProject(c, "SWT", "NONE"));
		// Projects list in id order, EUFA before KEYS, and the catalog below keeps the same order,
		// so index 1 is KEYS.
		assertEquals(List.of("EUFA", "KEYS"), ids(projects.retrieveProjectList(c, "SWT")));
		assertEquals(KEYS, projects.retrieveProjectCatalog(c, "SWT").getProjectDescriptorList().get(1).getProjectLocationRef());
		projects.renameProject(c, "SWT", "EUFA", "EUFAULA");
		assertNotNull(projects.retrieveProject(c, "SWT", "EUFAULA"));
		// After the rename only EUFAULA exists, so it is the name deleted here.
		projects.deleteProject(c, ref("EUFAULA"), KEY);
		assertEquals(List.of("KEYS"), ids(projects.retrieveProjectList(c, "SWT")));
		// The returned date is the send time, so it is only checked against the clock to within
		// one minute.
		Date sent = projects.publishStatusUpdate(c, KEYS, "app", "src", new ITimeSeriesDescription() {}, t(0), t(1));
		assertTrue(Math.abs(sent.getTime() - System.currentTimeMillis()) < 60_000);
	}

	@Test
	public void projectLocksAreRequestedRevokedAndReleased() throws Exception
	{
		// The returned id is kept to deny revocation and to release this lock later.
		String lockId = projects.requestLock(c, KEYS, "app", 10, false);
		assertTrue(projects.isLocked(c, KEYS, "app"));
		// A second request by the same application while the lock is held returns null instead of
		// an id.
		assertNull(projects.requestLock(c, KEYS, "app", 10, false));
		List<ProjectLock> locks = projects.catLocks(c, KEYS, "app");
		assertEquals("CWMS_DEMO", locks.get(0).getSessionUser());
		// A null location with the "*" application mask catalogs every lock, and only the one just
		// taken exists.
		assertEquals(1, projects.catLocks(c, null, "*").size());
		// Once revocation is denied, a revoking request also returns null and revokeLock throws.
		projects.denyLockRevocation(c, lockId);
		assertNull(projects.requestLock(c, KEYS, "app", 10, true));
		assertThrows(DbIoException.class, () -> projects.revokeLock(c, KEYS, "app", 1));
		projects.releaseLock(c, lockId);
		assertFalse(projects.isLocked(c, KEYS, "app"));
		// With a fresh, undenied lock, the revoking request succeeds and revokeLock then leaves no
		// lock on KEYS.
		projects.requestLock(c, KEYS, "app", 10, false);
		assertNotNull(projects.requestLock(c, KEYS, "app", 10, true));
		projects.revokeLock(c, KEYS, "app", 1);
		assertTrue(projects.catLocks(c, KEYS, "app").isEmpty());

		// Grants revoker rights on KEYS, and the call with a null list and false removes them all
		// again.
		projects.updateLockRevokerRights(c, "CWMS_DEMO", List.of(KEYS), true, "app", "SWT");
		assertEquals("CWMS_DEMO", projects.catLockRevokerRights(c, KEYS, "app").get(0).getUserId());
		projects.updateLockRevokerRights(c, "CWMS_DEMO", null, false, "app", "SWT");
		assertTrue(projects.catLockRevokerRights(c, null, "*").isEmpty());
	}

	@Test
	public void outletsAreStoredReadRenamedDeletedAndCounted() throws Exception
	{
		// Both outlets share rating group G so that store accepts them.
		outlets.storeList(c, List.of(outlet("KEYS-TG1", "G"), outlet("KEYS-TG2", "G")));
		IOutlet read = outlets.retrieve(c, ref("keys-tg1"));
		assertEquals("KEYS-TG1 name", read.getLocation().getPublicName());
		assertEquals(KEYS, read.getParentLocationRef());
		outlets.rename(c, "SWT", "KEYS-TG2", "KEYS-TG3");
		assertEquals(List.of("KEYS-TG1", "KEYS-TG3"), ids(outlets.retrieveList(c, KEYS)));
		outlets.delete(c, ref("KEYS-TG3"), KEY);
		assertEquals(List.of("KEYS-TG1"), ids(outlets.retrieveList(c, KEYS)));
		// The refusal message is compared exactly, so rewording it breaks this test.
		DbIoException e = assertThrows(DbIoException.class, () -> outlets.store(c, outlet("KEYS-TG4", null)));
		assertEquals("An outlet must have a defined rating group.", e.getMessage());

		// After the deletes KEYS has outlet TG1 only; this turbine and no locks give the expected
		// counts of 0, 1 and 1.
		factory.getDao(TurbineDao.class, c).store(turbine("KEYS-U1"));
		projects.storeProject(c, project("EUFA"));
		IProjectData counts = projects.retrieveProjectDescriptorData(c).stream()
				.filter(d -> d.getProjectId().equals("KEYS")).findFirst().get();
		assertEquals(List.of(0, 1, 1), List.of(counts.getNumLocks(), counts.getNumTurbines(), counts.getNumOutlets()));
		// One descriptor per stored project, KEYS and EUFA.
		assertEquals(2, projects.retrieveProjectDescriptorData(c).size());
	}

	@Test
	public void compoundOutletsLinkTheirMembers() throws Exception
	{
		JDomOutletImpl tg1 = outlet("KEYS-TG1", "G");
		JDomOutletImpl tg2 = outlet("KEYS-TG2", "G");
		// The outlets are stored as plain outlets before they are marked as members of compound C1
		// and linked TG1 to TG2.
		outlets.storeList(c, List.of(tg1, tg2));
		for (JDomOutletImpl outlet : List.of(tg1, tg2))
		{
			outlet.setIsCompoundOutletMember(true);
			outlet.setCompoundOutletName("C1");
		}
		tg1.addOutflow(tg2);
		outlets.storeCompoundOutletList(c, List.of(tg1, tg2));
		List<IOutlet> read = outlets.retrieveList(c, KEYS);
		assertEquals("C1", read.get(1).getCompoundOutletName());
		// List order puts TG1 first, and the links resolve to the same instances in the list, not
		// to copies.
		assertSame(read.get(1), read.get(0).getOutflows().get(0));
		assertSame(read.get(0), read.get(1).getInflows().get(0));
		// a single member gets its compound though the first row names the other member
		IOutlet single = outlets.retrieve(c, ref("KEYS-TG2"));
		assertEquals("C1", single.getCompoundOutletName());
		assertTrue(single.isCompoundOutletMember());
		// After compound C1 is removed, TG1 reads back with no compound name.
		outlets.removeCompoundOutlets(c, read, List.of("C1"), "DELETE_ALL");
		assertNull(outlets.retrieveList(c, KEYS).get(0).getCompoundOutletName());
	}

	private static IGateChange gateChange(Date date, double poolFt, boolean isProtected) throws Exception
	{
		JDomGateChangeRef ref = new JDomGateChangeRef(KEYS, date);
		// The pool elevation and the opening are given in feet, and later reads return them in SI
		// units.
		JDomGateChange change = new JDomGateChange(ref, poolFt, lookup("Computed"), lookup("Flood"), isProtected);
		change.setElevationUnits("ft");
		JDomGateSetting setting = new JDomGateSetting(ref, ref("KEYS-TG1"), new Parameter("Opening"));
		setting.setOpening(10);
		setting.setOpeningUnits("ft");
		// Settings are keyed by their outlet location ref.
		change.getOperationalSettings().put(setting.getLocationRef(), setting);
		return change;
	}

	private void storeGates(boolean override, IGateChange... changes) throws Exception
	{
		JDomProjectGateChanges set = new JDomProjectGateChanges(KEYS);
		// The window includes both ends, t(0) and t(10); the changes stored inside it replace what
		// was there.
		set.getTimeWindowMap().addTimeWindow(t(0), true, t(10), true);
		for (IGateChange change : changes)
		{
			set.getOperationalChanges().put(change.getOperationalChangeRef().getChangeDate(), change);
		}
		outlets.storeOperationalChanges(c, List.of(set), override);
	}

	private NavigableMap<Date, IGateChange> gates(boolean head, int limit) throws Exception
	{
		// The head flag chooses the earliest or latest changes, and a limit of 0 returns all
		// changes in the window.
		return outlets.retrieveOperationalChanges(c, KEYS, t(0), t(10), head, limit).getOperationalChanges();
	}

	@Test
	public void gateChangesAreStoredInWindowsReadInSiAndProtected() throws Exception
	{
		// Outlet TG1 exists so that the gate settings can name it.
		outlets.store(c, outlet("KEYS-TG1", "G"));
		storeGates(false, gateChange(t(1), 100, false), gateChange(t(2), 100, false), gateChange(t(3), 100, false));
		assertEquals(List.of(t(1), t(2)), new ArrayList<>(gates(true, 2).keySet()));
		IGateChange last = gates(false, 1).get(t(3));
		// Reads back in SI: 100 ft times 0.3048 is 30.48 m, and the 10 ft opening is 3.048 m.
		assertEquals(30.48, last.getPoolElevation(), 1e-9);
		assertEquals(3.048, last.getOperationalSettings().firstEntry().getValue().getOpening(), 1e-9);
		assertEquals("Flood", last.getReason().getDisplayValue());

		// Only t(1) is protected, so the next store replaces t(2) and t(3) with t(5), while t(1)
		// keeps its 30.48 m pool and its flag.
		outlets.setOperationalChangeProtection(c, KEYS, t(1), t(1), true);
		storeGates(false, gateChange(t(1), 200, false), gateChange(t(5), 200, false));
		NavigableMap<Date, IGateChange> read = gates(true, 0);
		assertEquals(List.of(t(1), t(5)), new ArrayList<>(read.keySet()));
		assertTrue(read.get(t(1)).isProtected());
		assertEquals(30.48, read.get(t(1)).getPoolElevation(), 1e-9);

		// A change with no lookups and no settings: storing it still clears t(5) from the window,
		// but t(6) is not kept, and protected t(1) remains.
		IGateChange undefined = new JDomGateChange(new JDomGateChangeRef(KEYS, t(6)), 0, null, null, false);
		storeGates(false, undefined);
		assertEquals(List.of(t(1)), new ArrayList<>(gates(true, 0).keySet()));
		// With true, even the protected t(1) is deleted, so the window ends empty.
		outlets.deleteOperationalChanges(c, KEYS, t(0), t(10), true);
		assertTrue(gates(true, 0).isEmpty());
	}

	private static ITurbine turbine(String id) throws Exception
	{
		return new JDomTurbineImpl(KEYS, location(id), new JDomCharacteristicTypeRef("SWT", null, "Francis"), null);
	}

	private static JDomProjectTurbineChanges turbineChange(Date date, double cfs, boolean isProtected)
	{
		JDomTurbineChangeRef ref = new JDomTurbineChangeRef(KEYS, date);
		JDomTurbineChange change = new JDomTurbineChange(ref, lookup("Computed"), lookup("Load"), isProtected);
		// The discharge given in cfs is converted on read: 1000 cfs reads as 28.316846592 m3/s.
		JDomTurbineSetting setting = new JDomTurbineSetting(ref, ref("KEYS-U1"), 0, cfs);
		setting.setDischargeUnits("cfs");
		change.getOperationalSettings().put(setting.getLocationRef(), setting);
		JDomProjectTurbineChanges set = new JDomProjectTurbineChanges(KEYS);
		set.getTimeWindowMap().addTimeWindow(t(0), true, t(10), true);
		set.getOperationalChanges().put(date, change);
		return set;
	}

	@Test
	public void turbinesAndTurbineChanges() throws Exception
	{
		TurbineDao turbines = factory.getDao(TurbineDao.class, c);
		turbines.storeList(List.of(turbine("KEYS-U1"), turbine("KEYS-U2")));
		assertEquals("Francis", turbines.retrieve(ref("KEYS-U1")).getCharacteristicRef().getCharacteristicTypeId());
		// a turbine read without a characteristic is stored back
		turbines.store(new JDomTurbineImpl(KEYS, location("KEYS-U4"), null, null));
		turbines.store(turbines.retrieve(ref("KEYS-U4")));
		assertNull(turbines.retrieve(ref("KEYS-U4")).getCharacteristicRef());
		turbines.delete(ref("KEYS-U4"), KEY);
		turbines.rename("SWT", "KEYS-U2", "KEYS-U3");
		turbines.delete(ref("KEYS-U3"), KEY);
		assertEquals(List.of("KEYS-U1"), ids(turbines.retrieveList(KEYS)));

		// The protected 1000 cfs change stays in place against the unprotected 2000 cfs one stored
		// next.
		turbines.storeOperationalChanges(List.of(turbineChange(t(1), 1000, true)), false);
		turbines.storeOperationalChanges(List.of(turbineChange(t(1), 2000, false)), false);
		ITurbineChange read = turbines.retrieveOperationalChanges(KEYS, t(0), t(10), false, 1).getOperationalChanges().get(t(1));
		assertEquals(28.316846592, read.getOperationalSettings().firstEntry().getValue().getNewDischarge(), 1e-9);
		// Clearing protection across the window lets the 2000 cfs change replace it, which reads
		// as 56.633693184.
		turbines.setOperationalChangeProtection(KEYS, t(0), t(10), false);
		turbines.storeOperationalChanges(List.of(turbineChange(t(1), 2000, false)), false);
		// The range t(2) to t(3) holds no change, so t(1) survives.
		turbines.deleteOperationalChanges(KEYS, t(2), t(3), false);
		read = turbines.retrieveOperationalChanges(KEYS, t(0), t(10), true, 5).getOperationalChanges().get(t(1));
		assertEquals(56.633693184, read.getOperationalSettings().firstEntry().getValue().getNewDischarge(), 1e-9);

		// a change without a setting reason or discharge computation reads back
		JDomProjectTurbineChanges bare = turbineChange(t(5), 100, false);
		// Keeps the settings of the change at t(5) but drops both lookups, so both lookups read
		// back as null.
		JDomTurbineChange noLookups = new JDomTurbineChange(new JDomTurbineChangeRef(KEYS, t(5)), null, null, false);
		noLookups.getOperationalSettings().putAll(bare.getOperationalChanges().get(t(5)).getOperationalSettings());
		bare.getOperationalChanges().put(t(5), noLookups);
		turbines.storeOperationalChanges(List.of(bare), false);
		read = turbines.retrieveOperationalChanges(KEYS, t(0), t(10), true, 5).getOperationalChanges().get(t(5));
		assertNull(read.getReason());
		assertNull(read.getDischargeComputation());
		turbines.deleteOperationalChanges(KEYS, t(0), t(10), false);
		assertTrue(turbines.retrieveOperationalChanges(KEYS, t(0), t(10), true, 0).getOperationalChanges().isEmpty());
	}

	@Test
	public void embankmentsAndTheirLookupLists() throws Exception
	{
		EmbankmentDao embankments = factory.getDao(EmbankmentDao.class, c);
		// Lookup lists are stored before the embankment that refers to them.
		embankments.setStructureTypeList(List.of(lookup("Earth")));
		embankments.setProtectionTypeList(List.of(lookup("Riprap"), lookup("Grass")));
		// Grass reads back before Riprap, so Riprap is at index 1, not where it was inserted.
		assertEquals("Riprap tip", embankments.retrieveProtectionTypeList("SWT").get(1).getTooltip());
		assertEquals("Earth", embankments.retrieveStructureTypeList("swt").get(0).getDisplayValue());
		JDomEmbankmentImpl dam = new JDomEmbankmentImpl(KEYS, location("KEYS-DAM"));
		dam.setStructureType(lookup("Earth"));
		dam.setUpstreamProtectionType(lookup("Riprap"));
		embankments.storeEmbankmentList(List.of(dam));
		embankments.renameEmbankment("SWT", "KEYS-DAM", "KEYS-DIKE");
		IEmbankment read = embankments.retrieveEmbankmentList(KEYS).get(0);
		assertEquals("KEYS-DIKE", read.getLocation().getLocationId());
		assertEquals("Riprap tip", read.getUpstreamProtectionType().getTooltip());
		List<ILookupType> riprap = List.of(lookup("Riprap"));
		// Riprap cannot be removed while the embankment uses it; once the embankment is deleted,
		// removal succeeds and Grass remains.
		assertThrows(DbIoException.class, () -> embankments.removeProtectionTypeList(riprap));
		embankments.deleteEmbankment(ref("KEYS-DIKE"), KEY);
		embankments.removeProtectionTypeList(riprap);
		assertEquals(1, embankments.retrieveProtectionTypeList("SWT").size());
	}

	@Test
	public void navigationLocks() throws Exception
	{
		// This DAO takes the connection on each call instead of at creation.
		CwmsLockDao locks = factory.getDao(CwmsLockDao.class);
		JDomLockImpl lock = new JDomLockImpl(KEYS, location("KEYS-L1"));
		lock.setLockWidth(110);
		lock.setLengthUnits("ft");
		locks.storeLockList(c, List.of(lock));
		locks.renameLock(c, "SWT", "KEYS-L1", "KEYS-L2");
		ILock read = locks.retrieveLock(c, ref("KEYS-L2"));
		// The width reads back as the 110 that was stored.
		assertEquals(110, read.getLockWidth(), 0);
		assertEquals(List.of("KEYS-L2"), ids(locks.retrieveLockList(c, KEYS)));
		// KEYS is the only project, so its descriptor counts this one lock.
		assertEquals(1, projects.retrieveProjectDescriptorData(c).iterator().next().getNumLocks());
		locks.deleteLock(c, ref("KEYS-L2"), KEY);
		assertTrue(locks.retrieveLockList(c, KEYS).isEmpty());
	}

	private static IBasin basin(String id, String parent, double km2)
	{
		IBasin basin = new JDomBasinImpl();
		basin.setOfficeId("SWT");
		basin.setBasinId(id);
		basin.setParentBasin(parent);
		basin.setPrimaryStream("ARK");
		// The area is stored in km2, the unit that reads below expect.
		basin.setBasinArea(km2);
		basin.setAreaUnit("km2");
		return basin;
	}

	@Test
	public void basinsWithAreasInTheUnitAsked() throws Exception
	{
		BasinDao basins = factory.getDao(BasinDao.class, c);
		basins.storeBasin(basin("ARK", null, 500));
		basins.storeBasin(basin("VERD", "ARK", 20));
		IBasin read = basins.retrieveBasin(ref("verd"));
		// A single read returns the parent, the area and the unit as stored.
		assertEquals(List.of("ARK", 20.0, "km2"), List.of(read.getParentBasin(), read.getBasinArea(), read.getAreaUnit()));
		// listed basins carry their query's unit, and what was not stored reads as null
		IBasin listed = basins.retrieveAllBasins().get(0);
		assertEquals(List.of(500.0, "km2"), List.of(listed.getBasinArea(), listed.getAreaUnit()));
		assertNull(listed.getContributingArea());
		assertNull(listed.getSortOrder());
		// Basins on stream ARK list ARK first, so index 1 is VERD.
		IBasin onStream = basins.retrieveBasinsForStream("ARK").get(1);
		assertEquals(List.of(20.0, "km2"), List.of(onStream.getBasinArea(), onStream.getAreaUnit()));
		// ARK cannot be deleted while VERD names it as parent.
		assertThrows(DbIoException.class, () -> basins.deleteBasin(ref("ARK")));
		// The arguments are old id, new id, office; the child's parent follows the rename.
		basins.renameBasin("ARK", "ARKANSAS", "SWT");
		assertEquals("ARKANSAS", basins.retrieveBasin(ref("VERD")).getParentBasin());
		basins.deleteBasin(ref("VERD"));
		assertEquals(1, basins.retrieveAllBasins().size());
	}
}
