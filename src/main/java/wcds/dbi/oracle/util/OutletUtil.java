/*
 * Converts outlet and gate data in both directions between the CWMS DAO beans (OutletType,
 * ProjectStructureType, GateChangeType, GateSettingType) and the JDOM implementation classes. On
 * the way out, an outlet list is grouped by rating group into ProjectStructureType lists, and a
 * gate change with its settings is flattened into a GateChangeType. On the way in,
 * buildProjectGateChanges keeps only the GateChangeTypes whose project matches the given one.
 * Through buildJdomChanges and buildGateSettings it rebuilds JDOM changes keyed by change date,
 * each holding settings keyed by outlet location. Location and lookup conversions go through
 * LocationTypeUtil and LookupTypeUtil, and objects rebuilt from beans are marked unmodified.
 */
package wcds.dbi.oracle.util;

import hec.data.DataSetIllegalArgumentException;
import hec.data.JDomDataObjectException;
import hec.data.Parameter;
import hec.data.characteristic.ICharacteristicTypeRef;
import hec.data.characteristic.JDomCharacteristicTypeRef;
import hec.data.gates.IGateChange;
import hec.data.gates.IGateChangeRef;
import hec.data.gates.IGateSetting;
import hec.data.gates.IProjectGateChanges;
import hec.data.gates.JDomGateChange;
import hec.data.gates.JDomGateChangeRef;
import hec.data.gates.JDomGateSetting;
import hec.data.gates.JDomProjectGateChanges;
import hec.data.location.Location;
import hec.data.location.LocationGroupRef;
import hec.data.location.LocationTemplate;
import hec.data.lookup.JDomLookupTypeImpl;
import hec.data.outlet.IOutlet;
import hec.data.outlet.JDomOutletImpl;
import hec.db.DbIoException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import usace.cwms.db.dao.ifc.cat.LookupType;
import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.loc.LocationType;
import usace.cwms.db.dao.ifc.outlet.GateChangeType;
import usace.cwms.db.dao.ifc.outlet.GateSettingType;
import usace.cwms.db.dao.ifc.outlet.OutletType;
import usace.cwms.db.dao.ifc.physicallocation.ProjectStructureType;

/**
 * non-instantiable class with static methods to translate between
 * CWMS data DAO beans and database interface JDOM implementation classes
 *
 */
public final class OutletUtil {
	/**
	 * Throwing here blocks creation even through reflection; every method of the class is static.
	 */
	private OutletUtil() { throw new AssertionError("private ctor");}


	/**
	 * The project becomes a location template and the outlet keeps its own location. The
	 * characteristic ref is built from the bean's office id and characteristic type id, and null
	 * is passed as the outlet's last constructor argument.
	 */
	public static IOutlet toIOutlet(OutletType bean) throws JDomDataObjectException {
        LocationTemplate projectLocationRef = LocationTypeUtil.toLocationTemplate(bean.getProjectLocationRefType());
        Location outletLocation = LocationTypeUtil.toLocation(bean.getOutletLocationType());

        String officeId = bean.getOfficeId();
        ICharacteristicTypeRef characteristicTypeRef = new JDomCharacteristicTypeRef(officeId,null, bean.getCharacteristicTypeId());

        return new JDomOutletImpl(projectLocationRef, outletLocation, characteristicTypeRef, null);
	}

	/**
	 * Beans are converted in list order. If any bean fails, the exception propagates and no
	 * partial list is returned.
	 */
	public static List<IOutlet> toIOutlets(List<OutletType> outletTypes) throws JDomDataObjectException {
        List<IOutlet> retval = new ArrayList<>();
		for (OutletType outletType : outletTypes) {
			retval.add(toIOutlet(outletType));
		}
        return retval;
	}

	/**
	 *
	 * @param outletList list of outlets from database
	 * @return maps configuration map for ingest
	 * @throws DbIoException if an outlet has no rating group
	 */
	public static Map<LocationGroupRef, List<ProjectStructureType>> toProjectStructureMap(List<IOutlet> outletList)
			throws DbIoException {
        // The rating group ref is the HashMap key, so outlets with equal refs share one list, kept
        // in input order. The order of the map's keys is unspecified.
        Map<LocationGroupRef,List<ProjectStructureType>>	ratingGroupMap = new HashMap<>();
        for (IOutlet outlet : outletList) {
            JDomOutletImpl entityInstance;
            // Outlets that are not already JDomOutletImpl are copied into one, because
            // toProjectStructureType accepts only that class.
            if( outlet instanceof JDomOutletImpl) {
                entityInstance = (JDomOutletImpl) outlet;
            } else {
                entityInstance = new JDomOutletImpl( outlet);
            }
            LocationGroupRef locationGroupRef = outlet.getRatingGroupRef();
            // An outlet with no rating group stops the whole conversion, and the map built so far
            // is discarded with the exception.
            if (locationGroupRef == null) {
                throw new DbIoException("Outlets must have a defined rating group.");
            }

            List<ProjectStructureType> list = ratingGroupMap.computeIfAbsent(locationGroupRef, k-> new ArrayList<>());
            ProjectStructureType bean = toProjectStructureType( entityInstance);
            list.add( bean);
        }
		return ratingGroupMap;
	}

	/**
	 * turn a JDom representation into a POJO representation
	 * @param entityInstance
	 * @return CWMS-DAO POJO
	 */
	public static ProjectStructureType toProjectStructureType(JDomOutletImpl entityInstance) {
        // The bean is filled from the parent project ref, the structure location, and the office
        // and characteristic type id. Unlike TurbineUtil.toProjectStructureType, this method reads
        // the characteristic ref without a null check, so a null ref throws NullPointerException.
        LocationRefType  projectLocationRefType = LocationTypeUtil.toLocationRefType( entityInstance.getParentLocationRef());
        LocationType structureLocationType = LocationTypeUtil.toLocationType( entityInstance.getLocation());
        String officeId = entityInstance.getCharacteristicRef().getOfficeId();
        String characteristicId = entityInstance.getCharacteristicRef().getCharacteristicTypeId();
		return new ProjectStructureType(projectLocationRefType, structureLocationType, officeId, characteristicId);
	}
	/**
	 * Sets up a gate change/setting to be ingested to the database.
	 * @param gateChange
	 * @return GateChangeType db type used for ingest
	 */
	public static GateChangeType buildGateChangeObj(IGateChange gateChange) {
		// The operational ref is cast to IGateChangeRef, so a change carrying any other kind of
		// ref throws ClassCastException.
		IGateChangeRef gateChangeRef	= (IGateChangeRef) gateChange.getOperationalChangeRef();
		NavigableMap<LocationTemplate, IGateSetting> gateSettings = gateChange.getOperationalSettings();
		LocationRefType projectLocationRef = LocationTypeUtil.toLocationRefType( gateChangeRef.getProjectLocationRef());
		Date changeDate = gateChangeRef.getChangeDate();
		Double elevPool = gateChange.getPoolElevation();
		LookupType dischargeComputation = LookupTypeUtil.toLookupType( gateChange.getDischargeComputation());
		LookupType releaseReason = LookupTypeUtil.toLookupType( gateChange.getReason());
		String changeNotes = gateChange.getChangeNotes();
		// Settings are flattened in the navigable map's key order, so the list follows the
		// ordering of the outlet locations.
		List<GateSettingType> settings = buildGateSettingsObjList(gateSettings);
		boolean protectedChange = gateChange.isProtected();
		Double oldTotalDischargeOverride = gateChange.getOldTotalDischargeOverride();
		Double newTotalDischargeOverride = gateChange.getNewTotalDischargeOverride();
		Double referenceElev = gateChange.getReferenceElevation();
		Double elevTailwater = gateChange.getTailwaterElevation();
		String elevationUnits = gateChange.getElevationUnits();
		String dischargeUnits = gateChange.getDischargeUnits();
		// The GateChangeType constructor takes discharge computation before release reason, and
		// elevation units before discharge units.
		return new GateChangeType(projectLocationRef, changeDate, elevPool, dischargeComputation, releaseReason, changeNotes, settings,
				protectedChange, oldTotalDischargeOverride, newTotalDischargeOverride, referenceElev, elevTailwater, elevationUnits, dischargeUnits);
	}

	/**
	 * Starts from an empty JDOM container for projectLocRef and puts the rebuilt changes into the
	 * map returned by getOperationalChanges. Beans whose project ref converts to null, or to a
	 * different project, are skipped. For example, three beans for projects A, A and B with
	 * projectLocRef A add two changes.
	 */
	public static IProjectGateChanges buildProjectGateChanges(LocationTemplate projectLocRef, List<GateChangeType> gateChangeTypes) throws DataSetIllegalArgumentException {
		JDomProjectGateChanges projectGateChanges = new JDomProjectGateChanges(projectLocRef);
		NavigableMap<Date, IGateChange> gateChanges = projectGateChanges.getOperationalChanges();
		for (GateChangeType gateChangeType : gateChangeTypes) {
			LocationRefType projectLocationRef	= gateChangeType.getProjectLocationRef();
			LocationTemplate dbProjectLocRef = LocationTypeUtil.toLocationTemplate(projectLocationRef);
			if( dbProjectLocRef != null ) {
				if( dbProjectLocRef.equals(projectLocRef)) {
					// The converted ref is flagged unmodified before it becomes the change ref's
					// project and, through that ref, the settings' parent.
					dbProjectLocRef.setModified(false);
					// adds the change and its gate settings from the db to gateChanges
					buildJdomChanges(gateChanges, gateChangeType, dbProjectLocRef);
				}
			}
		}
		return projectGateChanges;
	}

	private static void buildJdomChanges(NavigableMap<Date, IGateChange> gateChanges, GateChangeType gateChangeType, LocationTemplate dbProjectLocRef)
			throws DataSetIllegalArgumentException {
		Date changeDate = gateChangeType.getChangeDate();
		Double  elevPool = gateChangeType.getElevPool();
		// A missing pool elevation becomes 0.0, whereas the missing discharge overrides further
		// down become NaN.
		if (elevPool == null)
		{
			elevPool = 0.0;
		}
		LookupType dischargeComputation = gateChangeType.getDischargeComputation();
		LookupType releaseReason = gateChangeType.getReleaseReason();
		String changeNotes = gateChangeType.getChangeNotes();
		boolean aProtected = gateChangeType.getProtected();
		JDomGateChangeRef jDomGateChangeRef = new JDomGateChangeRef(dbProjectLocRef, changeDate);
		List<GateSettingType> settings = gateChangeType.getSettings();
		NavigableMap<LocationTemplate, IGateSetting> gateSettings = buildGateSettings(jDomGateChangeRef, settings);
        // Lookups converted from the bean are marked unmodified when present. A null lookup
        // reaches the change constructor as null.
        JDomLookupTypeImpl dclu = LookupTypeUtil.toILookupType( dischargeComputation);
        if( dclu != null) {
        	dclu.setModified( false);
        }
        JDomLookupTypeImpl rrlu = LookupTypeUtil.toILookupType( releaseReason);
        if( rrlu != null ) {
        	rrlu.setModified( false);
        }
        JDomGateChange jDomGateChange = new JDomGateChange(jDomGateChangeRef, elevPool, dclu, rrlu, aProtected );
		// The key is read back from the change's own ref, which was built from changeDate. A
		// second bean with an equal date therefore replaces the earlier change in the map.
		IGateChangeRef echoChangeRef = (IGateChangeRef) jDomGateChange.getOperationalChangeRef();
		gateChanges.put(echoChangeRef.getChangeDate(), jDomGateChange);
		jDomGateChange.setChangeNotes(changeNotes);
		Double elevTailwater = gateChangeType.getElevTailwater();
		// Tailwater and reference elevations are set only when present; otherwise the change keeps
		// whatever its constructor set.
		if (elevTailwater != null) {
			jDomGateChange.setTailwaterElevation(elevTailwater);
		}
		Double elevReference = gateChangeType.getReferenceElev();
		if (elevReference != null) {
			jDomGateChange.setReferenceElevation(elevReference);
		}
		Double newTotalDischargeOverride = gateChangeType.getNewTotalDischargeOverride();
		// A missing override is stored as NaN, never as null or 0.0.
		if (newTotalDischargeOverride != null) {
			jDomGateChange.setNewTotalDischargeOverride(newTotalDischargeOverride);
		}
		else {
			jDomGateChange.setNewTotalDischargeOverride(Double.NaN);
		}
		Double oldTotalDischargeOverride = gateChangeType.getOldTotalDischargeOverride();
		if (oldTotalDischargeOverride != null) {
			jDomGateChange.setOldTotalDischargeOverride(oldTotalDischargeOverride);
		}
		else {
			jDomGateChange.setOldTotalDischargeOverride(Double.NaN);
		}
		// Settings are attached last; they were built against the same jDomGateChangeRef as this
		// change.
		jDomGateChange.setOperationalSettings(gateSettings);
	}

	/**
	 * Each setting's opening parameter is written as its toString form, or null when absent;
	 * buildGateSettings turns this string back into a Parameter. Output order follows the map's
	 * location ordering.
	 */
	public static List<GateSettingType> buildGateSettingsObjList(NavigableMap<LocationTemplate, IGateSetting> gateSettings)
	{
		List<GateSettingType> objTList = new ArrayList<>();
		Collection<IGateSetting> values = gateSettings.values();

		for (IGateSetting gateSetting : values)
		{
			String openingParameterId = null;
			Parameter openingParameter = gateSetting.getOpeningParameter();
			if( openingParameter != null ) {
				openingParameterId = openingParameter.toString();
			}
			Double invertElev = gateSetting.getInvertElevation();
			Double opening = gateSetting.getOpening();
			LocationRefType outletLocationRef = LocationTypeUtil.toLocationRefType( gateSetting.getLocationRef());
			String  openingUnits = gateSetting.getOpeningUnits();
			GateSettingType gateSettingObjTUser = new GateSettingType( openingParameterId, invertElev, opening, outletLocationRef, openingUnits );
			objTList.add(gateSettingObjTUser);
		}
		return objTList;
	}

	private static NavigableMap<LocationTemplate, IGateSetting> buildGateSettings(
			IGateChangeRef gateChangeRef, List<GateSettingType> settings) throws DataSetIllegalArgumentException {
		// The map is keyed with LocationTemplate.LocationComparator, so when two settings' outlet
		// locations compare equal, only the later one is kept.
		NavigableMap<LocationTemplate, IGateSetting>		gateSettingsMap = new TreeMap<LocationTemplate, IGateSetting>( LocationTemplate.LocationComparator ) ;

		for (GateSettingType gateSettingType : settings) {
			LocationRefType outletLocationRef	= gateSettingType.getOutletLocationRef();
			Double opening = gateSettingType.getOpening();
			Double invertElevation = gateSettingType.getInvertElev();
			String openingParameter = gateSettingType.getOpeningParameter();
			LocationTemplate outletLocRef = LocationTypeUtil.toLocationTemplate(outletLocationRef);
			if( outletLocRef != null ) {
				outletLocRef.setModified( false);
			}
			
			Parameter param = null;
			// A null parameter string yields a null Parameter rather than being passed to the
			// Parameter constructor.
			if( openingParameter != null ) {
				param = new Parameter(openingParameter);
			}
			JDomGateSetting jDomGateSetting = new JDomGateSetting(gateChangeRef, outletLocRef, param);
			// The opening is set only when present. The invert elevation is set only when both it
			// and the opening are present, so a bean with an invert elevation but no opening loses
			// both.
			if (opening != null)
			{
				jDomGateSetting.setOpening(opening);
			}
			if (invertElevation != null && opening != null)
			{
				jDomGateSetting.setInvertElevation(invertElevation);
			}
			gateSettingsMap.put(outletLocRef, jDomGateSetting);
		}
		return gateSettingsMap;
	}
}
