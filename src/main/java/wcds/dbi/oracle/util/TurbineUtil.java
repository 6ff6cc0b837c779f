/*
 * Converts turbine data between the CWMS DAO beans (ProjectStructureType, TurbineChangeType,
 * TurbineSettingType) and the JDOM turbine classes. toITurbine and toProjectStructureType map a
 * single turbine structure in each direction and allow a missing characteristic.
 * toTurbineChangeType flattens a JDOM change and its settings into a bean.
 * buildProjectTurbineChanges fills a caller-supplied IProjectTurbineChanges from beans, using
 * toTurbineSettings for each change's settings. Objects rebuilt from beans are marked unmodified;
 * missing discharges become 0.0, and missing elevations and overrides become NaN.
 */
package wcds.dbi.oracle.util;

import hec.data.JDomDataObjectException;
import hec.data.characteristic.ICharacteristicTypeRef;
import hec.data.characteristic.JDomCharacteristicTypeRef;
import hec.data.location.Location;
import hec.data.location.LocationTemplate;
import hec.data.lookup.JDomLookupTypeImpl;
import hec.data.turbines.IProjectTurbineChanges;
import hec.data.turbines.ITurbineChange;
import hec.data.turbines.ITurbineChangeRef;
import hec.data.turbines.ITurbineSetting;
import hec.data.turbines.JDomTurbineChange;
import hec.data.turbines.JDomTurbineChangeRef;
import hec.data.turbines.JDomTurbineImpl;
import hec.data.turbines.JDomTurbineSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import usace.cwms.db.dao.ifc.cat.LookupType;
import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.loc.LocationType;
import usace.cwms.db.dao.ifc.physicallocation.ProjectStructureType;
import usace.cwms.db.dao.ifc.turbine.TurbineChangeType;
import usace.cwms.db.dao.ifc.turbine.TurbineSettingType;

public final class TurbineUtil {
	/**
	 * Throwing here blocks creation even through reflection; every method of the class is static.
	 */
	private TurbineUtil() {
		throw new AssertionError("private ctor");
	}

	/**
	 * creates an JDom object from a CWMS-DAO POJO object
	 * @param projectStructureType
	 * @return hec.data.turbines.JDomTurbineImpl with minimal elements
	 * @throws JDomDataObjectException
	 */
	public static JDomTurbineImpl toITurbine(ProjectStructureType projectStructureType) throws JDomDataObjectException {
        // The characteristic ref takes its office id from the converted project ref, not from the
        // bean. When the bean has no characteristic id, the ref stays null and the turbine is
        // built without one.
        LocationTemplate projectLocationRef = LocationTypeUtil.toLocationTemplate(projectStructureType.getProjectLocationRefType());
        Location turbineLocation = LocationTypeUtil.toLocation(projectStructureType.getStructureLocationType());
        ICharacteristicTypeRef characteristicTypeRef = null;
        if( projectStructureType.getCharacteristicId() != null) {
        	characteristicTypeRef = new JDomCharacteristicTypeRef(projectLocationRef.getOfficeId(),null, projectStructureType.getCharacteristicId());
        }
        return new JDomTurbineImpl(projectLocationRef, turbineLocation, characteristicTypeRef, null);
	}

	/**
	 * turn a JDom representation into a POJO representation
	 * @param entityInstance
	 * @return CWMS-DAO POJO ProjectStructureType
	 */
	public static ProjectStructureType toProjectStructureType(JDomTurbineImpl entityInstance) {
        LocationRefType projectLocationRefType = LocationTypeUtil.toLocationRefType(entityInstance.getParentLocationRef());
        LocationType structureLocationType = LocationTypeUtil.toLocationType( entityInstance.getLocation());
        // toITurbine leaves the characteristic ref null when the characteristic id is null; the
        // office and characteristic id are then null too.
        ICharacteristicTypeRef characteristicRef = entityInstance.getCharacteristicRef();
        String officeId = characteristicRef == null ? null : characteristicRef.getOfficeId();
        String characteristicId = characteristicRef == null ? null : characteristicRef.getCharacteristicTypeId();
		return new ProjectStructureType(projectLocationRefType, structureLocationType, officeId, characteristicId);
	}
	/**
	 * Set up a turbine setting object to insert to the database
	 * @param settings
	 * @return list of database turbine setting types
	 */
	private static List<TurbineSettingType> toTurbineSettingTypes(NavigableMap<LocationTemplate, ITurbineSetting> settings)
	{
		List<TurbineSettingType> objTList = new ArrayList<>();
		Collection<ITurbineSetting> values = settings.values();

		// Settings are flattened in the navigable map's key order, so the list follows the
		// ordering of the turbine locations.
		for (ITurbineSetting setting : values)
		{
			String dischargeUnits = setting.getDischargeUnits();
			String generationUnits = setting.getGenerationUnits();
			double newDischarge = setting.getNewDischarge();
			double oldDischarge = setting.getOldDischarge();
			double realPower = setting.getRealPower();
			double scheduledLoad = setting.getScheduledLoad();
			LocationRefType turbineLocationRef = LocationTypeUtil.toLocationRefType( setting.getLocationRef());
			TurbineSettingType settingObjTUser = new TurbineSettingType(turbineLocationRef, newDischarge,
																		oldDischarge, realPower, scheduledLoad, dischargeUnits,
																		generationUnits);
			objTList.add(settingObjTUser);
		}
		return objTList;
	}

	/**
	 * Pool and tailwater elevations are read into primitive doubles, while both discharge
	 * overrides stay boxed and may remain null.
	 */
	public static TurbineChangeType toTurbineChangeType(ITurbineChange turbineChange) {
		LocationRefType projectLocationRefType = LocationTypeUtil.toLocationRefType(turbineChange.getProjectLocationRef());
		Date changeDate = turbineChange.getChangeDate();
		LookupType settingReason = LookupTypeUtil.toLookupType( turbineChange.getReason());
		LookupType dischargeComputationType = LookupTypeUtil.toLookupType( turbineChange.getDischargeComputation());
		double poolElevation = turbineChange.getPoolElevation();
		double tailwaterElevation = turbineChange.getTailwaterElevation();
		String changeNotes = turbineChange.getChangeNotes();
		Double newTotalDischargeOverride = turbineChange.getNewTotalDischargeOverride();
		Double oldTotalDischargeOverride = turbineChange.getOldTotalDischargeOverride();
		boolean isProtected = turbineChange.isProtected();
		NavigableMap<LocationTemplate, ITurbineSetting> operationalSettings = turbineChange.getOperationalSettings();
		List<TurbineSettingType> settings = toTurbineSettingTypes(operationalSettings);
		String dischargeUnits = turbineChange.getDischargeUnits();
		String elevationUnits = turbineChange.getElevationUnits();
		// Argument order differs from GateChangeType: setting reason comes before discharge
		// computation here, and elevation units before discharge units.
		return new TurbineChangeType(projectLocationRefType, changeDate, settingReason, dischargeComputationType, poolElevation, tailwaterElevation, changeNotes, newTotalDischargeOverride, oldTotalDischargeOverride, isProtected, settings, elevationUnits, dischargeUnits);
	}

	private static NavigableMap<LocationTemplate, ITurbineSetting> toTurbineSettings(ITurbineChangeRef changeRef, List<TurbineSettingType> settings) {

		// The map is keyed with LocationTemplate.LocationComparator, so when two settings' turbine
		// locations compare equal, only the later one is kept.
		NavigableMap<LocationTemplate, ITurbineSetting>		turbineSettingsMap = new TreeMap<LocationTemplate, ITurbineSetting>( LocationTemplate.LocationComparator ) ;

		for (TurbineSettingType turbineSettingType : settings) {
			LocationRefType locationRef	= turbineSettingType.getTurbineLocationRef();
			LocationTemplate locRef = LocationTypeUtil.toLocationTemplate( locationRef);
			if( locRef != null ) {
				locRef.setModified( false);
			}
			Double newDischarge = turbineSettingType.getNewDischarge();
			// Both discharges are required by the JDomTurbineSetting constructor, so a missing
			// value becomes 0.0. Real power and scheduled load, by contrast, are set only when
			// present.
			if (newDischarge == null)
			{
				newDischarge = 0.0;
			}
			Double oldDischarge = turbineSettingType.getOldDischarge();
			if (oldDischarge == null)
			{
				oldDischarge = 0.0;
			}
			JDomTurbineSetting jDomSetting = new JDomTurbineSetting(changeRef, locRef, oldDischarge, newDischarge);
			Double realPower = turbineSettingType.getRealPower();
			if (realPower != null)
			{
				jDomSetting.setRealPower(realPower);
			}
			Double scheduledLoad = turbineSettingType.getScheduledLoad();
			if (scheduledLoad != null)
			{
				jDomSetting.setScheduledLoad(scheduledLoad);
			}
			turbineSettingsMap.put(locRef, jDomSetting);
		}
		return turbineSettingsMap;

	}

	/**
	 * Fills the caller's container in place and returns nothing. Unlike
	 * OutletUtil.buildProjectGateChanges, it adds every bean regardless of which project it names.
	 */
	public static void buildProjectTurbineChanges(List<TurbineChangeType> turbineChangeTypes, IProjectTurbineChanges turbineChanges)
	{
		// Changes are put into the map returned by getOperationalChanges, keyed by change date, so
		// a bean whose date is already present replaces that entry.
		NavigableMap<Date, ITurbineChange> operationalChanges = turbineChanges.getOperationalChanges();
		for (TurbineChangeType turbineChangeType : turbineChangeTypes) {
			LocationRefType projectLocationRef	= turbineChangeType.getProjectLocationRef();
			Date changeDate = turbineChangeType.getChangeDate();
			LocationTemplate jprojectLocRef = LocationTypeUtil.toLocationTemplate(projectLocationRef);
			// The converted project ref is flagged unmodified before it becomes the change ref's
			// project.
			jprojectLocRef.setModified( false);
			LookupType settingReason = turbineChangeType.getSettingReason();
			LookupType dischargeComputation = turbineChangeType.getDischargeComputation();
	        // Lookups converted from the bean are marked unmodified when present; null lookups are
	        // passed through as null.
	        JDomLookupTypeImpl jsettingReason = LookupTypeUtil.toILookupType( settingReason);
	        if( jsettingReason != null ) {
	        	jsettingReason.setModified( false);
	        }
	        JDomLookupTypeImpl jdischargeComputation = LookupTypeUtil.toILookupType( dischargeComputation);
	        if( jdischargeComputation != null ) {
	        	jdischargeComputation.setModified( false);
	        }
			String changeNotes = turbineChangeType.getChangeNotes();
			boolean aProtected = turbineChangeType.getProtected();
			ITurbineChangeRef turbineChangeRef = new JDomTurbineChangeRef(jprojectLocRef, changeDate);
			// The JDomTurbineChange constructor takes discharge computation before setting reason,
			// the reverse of the TurbineChangeType constructor order.
			JDomTurbineChange turbineChange = new JDomTurbineChange(turbineChangeRef, jdischargeComputation, jsettingReason, aProtected);
			Double oldTotalDischargeOverride = turbineChangeType.getOldTotalDischargeOverride();
			// A missing override becomes NaN. Pool and tailwater elevations below follow the same
			// rule, whereas the gate path defaults a missing pool elevation to 0.0.
			if (oldTotalDischargeOverride != null)
			{
				turbineChange.setOldTotalDischargeOverride(oldTotalDischargeOverride);
			}
			else
			{
				turbineChange.setOldTotalDischargeOverride(Double.NaN);
			}
			Double newTotalDischargeOverride = turbineChangeType.getNewTotalDischargeOverride();
			if (newTotalDischargeOverride != null)
			{
				turbineChange.setNewTotalDischargeOverride(newTotalDischargeOverride);
			}
			else
			{
				turbineChange.setNewTotalDischargeOverride(Double.NaN);
			}
			turbineChange.setChangeNotes(changeNotes);
			Double elevPool = turbineChangeType.getElevPool();
			if (elevPool != null)
			{
				turbineChange.setPoolElevation(elevPool);
			}
			else
			{
				turbineChange.setPoolElevation(Double.NaN);
			}
			Double elevTailwater = turbineChangeType.getElevTailwater();
			if (elevTailwater != null)
			{
				turbineChange.setTailwaterElevation(elevTailwater);
			}
			else
			{
				turbineChange.setTailwaterElevation(Double.NaN);
			}
			// The change is put into the map before its settings are attached. The settings are
			// built against the same turbineChangeRef as the change.
			operationalChanges.put(changeDate,turbineChange);
			List<TurbineSettingType> settings = turbineChangeType.getSettings();
			NavigableMap<LocationTemplate, ITurbineSetting> jsettings = toTurbineSettings( turbineChangeRef, settings);
			turbineChange.setOperationalSettings( jsettings);
		}
	}
}
