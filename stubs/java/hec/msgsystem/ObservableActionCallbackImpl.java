// Stand-in for the maker's hec.msgsystem.ObservableActionCallbackImpl: an action callback that
// observers watch; threads wait on its monitor until an observer wakes them.
package hec.msgsystem;

import java.util.Observable;

@SuppressWarnings("deprecation")
public class ObservableActionCallbackImpl extends Observable
{
}
