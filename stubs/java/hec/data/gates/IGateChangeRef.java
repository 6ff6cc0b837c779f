// Stand-in for the maker's hec.data.gates.IGateChangeRef: a gate change's project and date.
package hec.data.gates;

import hec.data.operations.IOperationalChangeRef;

public interface IGateChangeRef extends IOperationalChangeRef
{
}
