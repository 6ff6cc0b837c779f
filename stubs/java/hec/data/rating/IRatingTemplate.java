// Stand-in for the maker's hec.data.rating.IRatingTemplate: a rating template, whose toString() is
// its id "independent parameters;dependent parameter.version", for example "Elev;Flow.Standard".
package hec.data.rating;

import hec.data.Parameter;

import java.util.List;

public interface IRatingTemplate extends Comparable<IRatingTemplate>
{
	RatingOffice getOfficeId();

	Parameter getDependentParameter();

	List<Parameter> getIndependentParameterList();
}
