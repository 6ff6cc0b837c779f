// Stand-in for the maker's hec.data.turbines.ITurbineChangeRef: a turbine change's project and date.
package hec.data.turbines;

import hec.data.operations.IOperationalChangeRef;

public interface ITurbineChangeRef extends IOperationalChangeRef
{
}
