// Stand-in for the maker's hec.data.outlet.JDomOutletImpl.
package hec.data.outlet;

import hec.data.JDomDataObjectException;
import hec.data.characteristic.ICharacteristicTypeRef;
import hec.data.location.JDomProjectStructure;
import hec.data.location.Location;
import hec.data.location.LocationGroupRef;
import hec.data.location.LocationTemplate;

import java.util.ArrayList;
import java.util.List;

public class JDomOutletImpl extends JDomProjectStructure implements IOutlet
{
	private String _compoundOutletName;
	private boolean _compoundOutletMember;
	private final List<IOutlet> _outflows = new ArrayList<>();
	private final List<IOutlet> _inflows = new ArrayList<>();

	public JDomOutletImpl(LocationTemplate parentLocationRef, Location location, ICharacteristicTypeRef characteristicRef,
			LocationGroupRef ratingGroupRef) throws JDomDataObjectException
	{
		super(requireProject(parentLocationRef, location), location, characteristicRef, ratingGroupRef);
	}

	/** A copy of another outlet; the links to other outlets are shared, not copied. */
	public JDomOutletImpl(IOutlet outlet)
	{
		super(outlet.getParentLocationRef(), outlet.getLocation(), outlet.getCharacteristicRef(), outlet.getRatingGroupRef());
		_compoundOutletName = outlet.getCompoundOutletName();
		_compoundOutletMember = outlet.isCompoundOutletMember();
		_outflows.addAll(outlet.getOutflows());
		_inflows.addAll(outlet.getInflows());
		setModified(outlet.isModified());
	}

	@Override
	public String getCompoundOutletName()
	{
		return _compoundOutletName;
	}

	@Override
	public void setCompoundOutletName(String compoundOutletName)
	{
		_compoundOutletName = compoundOutletName;
	}

	@Override
	public boolean isCompoundOutletMember()
	{
		return _compoundOutletMember;
	}

	@Override
	public void setIsCompoundOutletMember(boolean member)
	{
		_compoundOutletMember = member;
	}

	@Override
	public List<IOutlet> getOutflows()
	{
		return _outflows;
	}

	@Override
	public List<IOutlet> getInflows()
	{
		return _inflows;
	}

	@Override
	public void addOutflow(IOutlet outlet)
	{
		_outflows.add(outlet);
	}

	@Override
	public void addInflow(IOutlet outlet)
	{
		_inflows.add(outlet);
	}

	/** A compound member with no outflow of its own releases downstream. */
	@Override
	public boolean isDownstreamOutflow()
	{
		return _compoundOutletMember && _outflows.isEmpty();
	}
}
