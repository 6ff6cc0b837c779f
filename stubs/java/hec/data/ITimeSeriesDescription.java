// Stand-in for the maker's hec.data.ITimeSeriesDescription: toString gives the time series id.
package hec.data;

public interface ITimeSeriesDescription
{
	@Override
	String toString();
}
