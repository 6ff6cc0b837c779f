// Stand-in for the maker's hec.db.DeleteAction: what a delete removes; toString gives the text the
// database takes.
package hec.db;

public enum DeleteAction
{
	/** The object only; refused while data refers to it. */
	delete_key,
	/** The object and everything that refers to it. */
	delete_all
}
