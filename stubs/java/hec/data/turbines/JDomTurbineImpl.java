// Stand-in for the maker's hec.data.turbines.JDomTurbineImpl.
package hec.data.turbines;

import hec.data.JDomDataObjectException;
import hec.data.characteristic.ICharacteristicTypeRef;
import hec.data.location.JDomProjectStructure;
import hec.data.location.Location;
import hec.data.location.LocationGroupRef;
import hec.data.location.LocationTemplate;

public class JDomTurbineImpl extends JDomProjectStructure implements ITurbine
{
	public JDomTurbineImpl(LocationTemplate parentLocationRef, Location location, ICharacteristicTypeRef characteristicRef,
			LocationGroupRef ratingGroupRef) throws JDomDataObjectException
	{
		super(requireProject(parentLocationRef, location), location, characteristicRef, ratingGroupRef);
	}

	/** A copy of another turbine. */
	public JDomTurbineImpl(ITurbine turbine) throws JDomDataObjectException
	{
		this(turbine.getParentLocationRef(), turbine.getLocation(), turbine.getCharacteristicRef(), null);
		setModified(turbine.isModified());
	}
}
