// Stand-in for the maker's hec.data.outlet.IOutlet: an outlet of a project, possibly a member of a
// compound outlet. toString gives the outlet's location id.
package hec.data.outlet;

import hec.data.characteristic.ICharacteristicTypeRef;
import hec.data.location.Location;
import hec.data.location.LocationGroupRef;
import hec.data.location.LocationTemplate;

import java.util.List;

public interface IOutlet
{
	LocationTemplate getParentLocationRef();

	Location getLocation();

	ICharacteristicTypeRef getCharacteristicRef();

	LocationGroupRef getRatingGroupRef();

	String getCompoundOutletName();

	void setCompoundOutletName(String compoundOutletName);

	boolean isCompoundOutletMember();

	void setIsCompoundOutletMember(boolean member);

	List<IOutlet> getOutflows();

	List<IOutlet> getInflows();

	void addOutflow(IOutlet outlet);

	void addInflow(IOutlet outlet);

	/** True when the outlet releases downstream of the compound outlet. */
	boolean isDownstreamOutflow();

	boolean isModified();

	void setModified(boolean modified);
}
