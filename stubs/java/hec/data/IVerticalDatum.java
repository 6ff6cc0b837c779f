// Stand-in for the maker's hec.data.IVerticalDatum: data that carries vertical datum information.
package hec.data;

public interface IVerticalDatum
{
	/** The vertical datum information as one vertical-datum-info XML element. */
	String getVerticalDatumInfo() throws VerticalDatumException;
}
