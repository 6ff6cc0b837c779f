// Stand-in for the Oracle rating procedures behind the maker's usace.cwms.db.dao.ifc.rating.CwmsDbRating,
// on the tables of the "ratings" part of cwms-h2-schema.sql. Templates, specifications and ratings
// come in and go out in the XML form of hec.data.cwmsRating.RatingXml. A rating's points are kept as
// rows, and rate() interpolates, linearly in each independent parameter, the rating in effect at each
// value time (the latest whose effective date is not after it; the latest of all when there are no
// times). Values outside a rating's points, or before its first effective date, rate to NaN (the
// database's null). Units must be the stored ones (no conversion); rounding is not applied, as the
// stored specifications carry no rounding. Masks take * and ? (% and _ are plain characters),
// without regard to case; a null mask or office matches all. Each store and delete is undone as a whole when it fails.
package usace.cwms.db.h2;

import hec.data.DataSetException;
import hec.data.Parameter;
import hec.data.cwmsRating.RatingSpec;
import hec.data.cwmsRating.RatingTemplate;
import hec.data.cwmsRating.RatingXml;
import hec.data.rating.IRatingTemplate;
import hec.data.rating.JDomRatingSpecification;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import usace.cwms.db.dao.ifc.rating.CwmsDbRating;

public class CwmsDbRatingH2 implements CwmsDbRating
{
	private static final String OFFICE_AND_TEMPLATE = " WHERE UPPER(OFFICE_ID) LIKE ? AND UPPER(TEMPLATE_ID) = UPPER(?)";
	private static final String OFFICE_AND_SPEC = " WHERE UPPER(OFFICE_ID) LIKE ? AND UPPER(SPECIFICATION_ID) = UPPER(?)";
	private static final String SPEC_MASKS = " WHERE UPPER(SPECIFICATION_ID) LIKE ? AND UPPER(OFFICE_ID) LIKE ?";

	/** One stored rating: its effective date, units (ind..., dep) and points {ind..., dep}. */
	private record Curve(Date effectiveDate, List<String> units, List<double[]> points)
	{
	}

	private interface Work
	{
		void run() throws SQLException;
	}

	@Override
	public ResultSet catTemplateIds(Connection connection, String templateIdMask, String officeIdMask)
			throws SQLException
	{
		return query(connection, "SELECT OFFICE_ID, TEMPLATE_ID, PARAMETERS_ID, VERSION FROM RATING_TEMPLATE"
				+ " WHERE UPPER(TEMPLATE_ID) LIKE ? AND UPPER(OFFICE_ID) LIKE ? ORDER BY OFFICE_ID, TEMPLATE_ID",
				like(templateIdMask), like(officeIdMask));
	}

	@Override
	public ResultSet catSpecIds(Connection connection, String specIdMask, String officeIdMask) throws SQLException
	{
		return query(connection, "SELECT OFFICE_ID, SPECIFICATION_ID, LOCATION_ID, TEMPLATE_ID, VERSION FROM RATING_SPEC"
				+ SPEC_MASKS + " ORDER BY OFFICE_ID, SPECIFICATION_ID", like(specIdMask), like(officeIdMask));
	}

	@Override
	public ResultSet catRatings(Connection connection, String specIdMask, Date effectiveDateStart,
			Date effectiveDateEnd, TimeZone timeZone, String officeIdMask) throws SQLException
	{
		List<Object> params = new ArrayList<>(List.of(like(specIdMask), like(officeIdMask)));
		return query(connection, "SELECT OFFICE_ID, SPECIFICATION_ID, EFFECTIVE_DATE, CREATE_DATE FROM RATING" + SPEC_MASKS
				+ window(params, effectiveDateStart, effectiveDateEnd) + " ORDER BY OFFICE_ID, SPECIFICATION_ID, EFFECTIVE_DATE",
				params.toArray());
	}

	@Override
	public void storeRatingsXml(Connection connection, String xml, boolean failIfExists, boolean replaceBase)
			throws SQLException
	{
		Element root = parse(xml);
		atomically(connection, () -> {
			storeTemplates(connection, root, failIfExists);
			storeSpecs(connection, root, failIfExists);
			for (Element rating : elements(root, "simple-rating"))
			{
				storeRating(connection, rating, failIfExists, replaceBase);
			}
		});
	}

	@Override
	public void storeTemplates(Connection connection, String xml, boolean failIfExists) throws SQLException
	{
		Element root = parse(xml);
		atomically(connection, () -> storeTemplates(connection, root, failIfExists));
	}

	@Override
	public void storeSpecs(Connection connection, String xml, boolean failIfExists) throws SQLException
	{
		Element root = parse(xml);
		atomically(connection, () -> storeSpecs(connection, root, failIfExists));
	}

	private static void storeTemplates(Connection connection, Element root, boolean failIfExists) throws SQLException
	{
		for (Element element : elements(root, "rating-template"))
		{
			RatingTemplate template;
			try
			{
				template = RatingTemplate.fromXml(element);
			}
			catch (DataSetException e)
			{
				throw new SQLException(e.getMessage(), e);
			}
			String office = office(template.getOfficeId());
			if (exists(connection, failIfExists, "Rating template " + template.getTemplateId(), "RATING_TEMPLATE"
					+ OFFICE_AND_TEMPLATE, office, template.getTemplateId()))
			{
				update(connection, "UPDATE RATING_TEMPLATE SET DESCRIPTION = ?" + OFFICE_AND_TEMPLATE,
						template.getDescription(), office, template.getTemplateId());
			}
			else
			{
				update(connection, "INSERT INTO RATING_TEMPLATE (OFFICE_ID, TEMPLATE_ID, PARAMETERS_ID, VERSION, DESCRIPTION)"
						+ " VALUES (?, ?, ?, ?, ?)", office, template.getTemplateId(), template.getParametersId(),
						template.getVersion(), template.getDescription());
			}
		}
	}

	private static void storeSpecs(Connection connection, Element root, boolean failIfExists) throws SQLException
	{
		for (Element element : elements(root, "rating-spec"))
		{
			JDomRatingSpecification specification;
			String description;
			try
			{
				RatingSpec spec = RatingSpec.fromXml(element);
				specification = spec.getSpecification();
				description = spec.getDescription();
			}
			catch (DataSetException e)
			{
				throw new SQLException(e.getMessage(), e);
			}
			String office = office(specification.getLocationRef().getOfficeId());
			String templateId = storedId(connection, "TEMPLATE_ID FROM RATING_TEMPLATE" + OFFICE_AND_TEMPLATE, office,
					specification.getTemplate().toString());
			String specId = specification.getLocationRef().getLocationId() + "." + templateId + "."
					+ specification.toString().substring(specification.toString().lastIndexOf('.') + 1);
			if (exists(connection, failIfExists, "Rating specification " + specId, "RATING_SPEC" + OFFICE_AND_SPEC,
					office, specId))
			{
				update(connection, "UPDATE RATING_SPEC SET DESCRIPTION = ?" + OFFICE_AND_SPEC, description, office, specId);
			}
			else
			{
				update(connection, "INSERT INTO RATING_SPEC (OFFICE_ID, SPECIFICATION_ID, LOCATION_ID, TEMPLATE_ID, VERSION,"
						+ " DESCRIPTION) VALUES (?, ?, ?, ?, ?, ?)", office, specId,
						specification.getLocationRef().getLocationId(), templateId,
						specId.substring(specId.lastIndexOf('.') + 1), description);
			}
		}
	}

	/** Stores one simple-rating element; an existing rating is kept when replaceBase is not set. */
	private static void storeRating(Connection connection, Element element, boolean failIfExists, boolean replaceBase)
			throws SQLException
	{
		String office = office(element.getAttributeValue(RatingXml.OFFICE_ID));
		String specId = storedId(connection, "SPECIFICATION_ID FROM RATING_SPEC" + OFFICE_AND_SPEC, office,
				element.getChildTextTrim("rating-spec-id"));
		int independents = template(office, specId).getIndependentParameterList().size();
		String unitsId = element.getChildTextTrim("units-id");
		if (unitsId == null || units(unitsId).size() != independents + 1)
		{
			throw new SQLException("Rating units " + unitsId + " do not fit " + specId);
		}
		Date effectiveDate = date(element.getChildTextTrim("effective-date"));
		String createText = element.getChildTextTrim("create-date");
		Date createDate = createText == null || createText.isEmpty() ? new Date() : date(createText);
		List<double[]> points = new ArrayList<>();
		Element pointsElement = element.getChild("rating-points");
		for (Object child : pointsElement == null ? List.of() : pointsElement.getChildren("point"))
		{
			List<?> inds = ((Element) child).getChildren("ind");
			double[] point = new double[inds.size() + 1];
			for (int k = 0; k < inds.size(); k++)
			{
				point[k] = number(((Element) inds.get(k)).getTextTrim());
			}
			point[inds.size()] = number(((Element) child).getChildTextTrim("dep"));
			if (inds.size() != independents)
			{
				throw new SQLException("A point of the rating of " + specId + " needs " + independents + " ind values");
			}
			points.add(point);
		}
		if (points.isEmpty())
		{
			throw new SQLException("The rating of " + specId + " at " + effectiveDate + " has no points");
		}
		String where = OFFICE_AND_SPEC + " AND EFFECTIVE_DATE = ?";
		if (exists(connection, failIfExists, "Rating of " + specId + " at " + effectiveDate, "RATING" + where, office,
				specId, effectiveDate))
		{
			if (!replaceBase)
			{
				return;
			}
			update(connection, "DELETE FROM RATING" + where, office, specId, effectiveDate);
		}
		long code;
		try (PreparedStatement insert = prepare(connection, "INSERT INTO RATING (OFFICE_ID, SPECIFICATION_ID,"
				+ " EFFECTIVE_DATE, CREATE_DATE, UNITS_ID, DESCRIPTION) VALUES (?, ?, ?, ?, ?, ?)",
				Statement.RETURN_GENERATED_KEYS, office, specId, effectiveDate, createDate, unitsId,
				element.getChildText("description")))
		{
			insert.executeUpdate();
			try (ResultSet keys = insert.getGeneratedKeys())
			{
				keys.next();
				code = keys.getLong(1);
			}
		}
		for (int seq = 0; seq < points.size(); seq++)
		{
			double[] point = points.get(seq);
			update(connection, "INSERT INTO RATING_POINT (RATING_CODE, SEQ, IND, DEP) VALUES (?, ?, ?, ?)", code, seq,
					Arrays.stream(point, 0, independents).boxed().toArray(Double[]::new), point[independents]);
		}
	}

	@Override
	public String retrieveRatingsXml(Connection connection, String specIdMask, Date effectiveDateStart,
			Date effectiveDateEnd, TimeZone timeZone, String officeIdMask) throws SQLException
	{
		Element root = new Element("ratings");
		try (ResultSet templates = query(connection, "SELECT OFFICE_ID, TEMPLATE_ID, DESCRIPTION FROM RATING_TEMPLATE T"
				+ " WHERE EXISTS (SELECT 1 FROM RATING_SPEC S WHERE S.OFFICE_ID = T.OFFICE_ID AND S.TEMPLATE_ID = T.TEMPLATE_ID"
				+ " AND UPPER(S.SPECIFICATION_ID) LIKE ? AND UPPER(S.OFFICE_ID) LIKE ?) ORDER BY OFFICE_ID, TEMPLATE_ID",
				like(specIdMask), like(officeIdMask));
			 ResultSet specs = query(connection, "SELECT OFFICE_ID, SPECIFICATION_ID, DESCRIPTION FROM RATING_SPEC"
					 + SPEC_MASKS + " ORDER BY OFFICE_ID, SPECIFICATION_ID", like(specIdMask), like(officeIdMask)))
		{
			while (templates.next())
			{
				root.addContent(new RatingTemplate(templates.getString(1), templates.getString(2),
						templates.getString(3)).toXmlElement());
			}
			while (specs.next())
			{
				root.addContent(new RatingSpec(specs.getString(1), specs.getString(2), specs.getString(3)).toXmlElement());
			}
		}
		catch (DataSetException e)
		{
			throw new SQLException(e.getMessage(), e);
		}
		List<Object> params = new ArrayList<>(List.of(like(specIdMask), like(officeIdMask)));
		try (ResultSet ratings = query(connection, "SELECT RATING_CODE, OFFICE_ID, SPECIFICATION_ID, EFFECTIVE_DATE,"
				+ " CREATE_DATE, UNITS_ID, DESCRIPTION FROM RATING" + SPEC_MASKS
				+ window(params, effectiveDateStart, effectiveDateEnd) + " ORDER BY OFFICE_ID, SPECIFICATION_ID,"
				+ " EFFECTIVE_DATE", params.toArray()))
		{
			while (ratings.next())
			{
				Element rating = new Element("simple-rating").setAttribute(RatingXml.OFFICE_ID, ratings.getString(2));
				RatingXml.addChild(rating, "rating-spec-id", ratings.getString(3));
				RatingXml.addChild(rating, "units-id", ratings.getString(6));
				RatingXml.addChild(rating, "effective-date", text(ratings.getTimestamp(4, gmt())));
				RatingXml.addChild(rating, "create-date", text(ratings.getTimestamp(5, gmt())));
				RatingXml.addChild(rating, "description", ratings.getString(7));
				Element points = RatingXml.addChild(rating, "rating-points", null);
				for (double[] point : points(connection, ratings.getLong(1)))
				{
					Element pointElement = new Element("point");
					for (int k = 0; k < point.length - 1; k++)
					{
						RatingXml.addChild(pointElement, "ind", Double.toString(point[k]));
					}
					RatingXml.addChild(pointElement, "dep", Double.toString(point[point.length - 1]));
					points.addContent(pointElement);
				}
				root.addContent(rating);
			}
		}
		return RatingXml.toXmlString(root, "  ", 0);
	}

	@Override
	public double[] rate(Connection connection, String specId, double[][] values, List<String> units, boolean round,
			List<Date> valueDates, Date ratingTime, TimeZone timeZone, String officeId) throws SQLException
	{
		return rate(curves(connection, specId, officeId, ratingTime, units), specId, values, valueDates);
	}

	@Override
	public double[] rate(Connection connection, String specId, String officeId, String[] units, double[][] values,
			long[] valTimes, long ratingTime) throws SQLException
	{
		List<Date> dates = valTimes == null ? null : Arrays.stream(valTimes).mapToObj(Date::new).toList();
		return rate(connection, specId, values, units == null ? null : Arrays.asList(units), false, dates,
				ratingTime <= 0 ? null : new Date(ratingTime), gmt().getTimeZone(), officeId);
	}

	/** Rates the dependent values through each rating with its columns swapped; one independent parameter only. */
	@Override
	public double[] reverseRate(Connection connection, String specId, String officeId, List<String> units,
			double[] dependentValues, List<Date> valueDates, Date ratingTime, boolean round, TimeZone timeZone)
			throws SQLException
	{
		List<Curve> swapped = new ArrayList<>();
		for (Curve curve : curves(connection, specId, officeId, ratingTime, units))
		{
			if (curve.units().size() != 2)
			{
				throw new SQLException("Only a rating of one independent parameter reverses: " + specId);
			}
			swapped.add(new Curve(curve.effectiveDate(), curve.units(),
					curve.points().stream().map(p -> new double[]{p[1], p[0]}).toList()));
		}
		return rate(swapped, specId, new double[][]{dependentValues}, valueDates);
	}

	/** Each value rated through the curve in effect at its time. */
	private static double[] rate(List<Curve> curves, String specId, double[][] values, List<Date> valueDates)
			throws SQLException
	{
		int independents = curves.get(0).units().size() - 1;
		if (values.length != independents)
		{
			throw new SQLException(specId + " rates " + independents + " independent parameters, not " + values.length);
		}
		double[] result = new double[values.length == 0 ? 0 : values[0].length];
		for (int i = 0; i < result.length; i++)
		{
			Curve curve = inEffect(curves, valueDates == null ? null : valueDates.get(i));
			double[] x = new double[independents];
			for (int k = 0; k < independents; k++)
			{
				x[k] = values[k][i];
			}
			result[i] = curve == null ? Double.NaN : interpolate(curve.points(), x, 0);
		}
		return result;
	}

	@Override
	public double[][] getRatingExtents(Connection connection, List<String> parameters, List<String> units,
			String specId, boolean nativeUnits, Date ratingTime, TimeZone timeZone, String officeId)
			throws SQLException
	{
		Curve curve = inEffect(curves(connection, specId, officeId, null, null), ratingTime);
		if (curve == null)
		{
			throw noData("No rating of " + specId + " is in effect at " + ratingTime);
		}
		IRatingTemplate template = template(officeId, specId);
		for (Parameter parameter : template.getIndependentParameterList())
		{
			parameters.add(parameter.toString());
		}
		parameters.add(template.getDependentParameter().toString());
		units.addAll(curve.units());
		double[][] extents = new double[2][parameters.size()];
		Arrays.fill(extents[0], Double.POSITIVE_INFINITY);
		Arrays.fill(extents[1], Double.NEGATIVE_INFINITY);
		for (double[] point : curve.points())
		{
			for (int k = 0; k < point.length; k++)
			{
				extents[0][k] = Math.min(extents[0][k], point[k]);
				extents[1][k] = Math.max(extents[1][k], point[k]);
			}
		}
		return extents;
	}

	@Override
	public void deleteTemplates(Connection connection, String templateId, String deleteAction, String officeId)
			throws SQLException
	{
		delete(connection, deleteAction, "Rating template " + templateId,
				new String[]{"DELETE FROM RATING R WHERE EXISTS (SELECT 1 FROM RATING_SPEC S WHERE S.OFFICE_ID = R.OFFICE_ID"
						+ " AND S.SPECIFICATION_ID = R.SPECIFICATION_ID AND UPPER(S.OFFICE_ID) LIKE ?"
						+ " AND UPPER(S.TEMPLATE_ID) = UPPER(?))",
						"DELETE FROM RATING_SPEC" + OFFICE_AND_TEMPLATE},
				"RATING_SPEC" + OFFICE_AND_TEMPLATE, "RATING_TEMPLATE" + OFFICE_AND_TEMPLATE, like(officeId), templateId);
	}

	@Override
	public void deleteSpecs(Connection connection, String specId, String deleteAction, String officeId)
			throws SQLException
	{
		delete(connection, deleteAction, "Rating specification " + specId,
				new String[]{"DELETE FROM RATING" + OFFICE_AND_SPEC}, "RATING" + OFFICE_AND_SPEC,
				"RATING_SPEC" + OFFICE_AND_SPEC, like(officeId), specId);
	}

	@Override
	public void deleteRatings(Connection connection, String specId, Date effectiveDateStart, Date effectiveDateEnd,
			TimeZone timeZone, String officeId) throws SQLException
	{
		List<Object> params = new ArrayList<>(List.of(like(officeId), specId));
		String sql = "DELETE FROM RATING" + OFFICE_AND_SPEC + window(params, effectiveDateStart, effectiveDateEnd);
		atomically(connection, () -> update(connection, sql, params.toArray()));
	}

	/**
	 * A delete action (DELETE KEY, DELETE DATA or DELETE ALL, with _ or a space, any case; null is
	 * DELETE KEY): DATA deletes what depends on the item, KEY the item, refused while anything depends on it.
	 */
	private static void delete(Connection connection, String deleteAction, String what, String[] dataSql,
			String dependents, String key, Object... params) throws SQLException
	{
		String action = deleteAction == null ? "DELETE KEY"
				: deleteAction.trim().toUpperCase(Locale.ROOT).replace('_', ' ');
		boolean deleteKey = action.equals("DELETE KEY") || action.equals("DELETE ALL");
		boolean deleteData = action.equals("DELETE DATA") || action.equals("DELETE ALL");
		if (!deleteKey && !deleteData)
		{
			throw new SQLException("Unknown delete action: " + deleteAction);
		}
		atomically(connection, () -> {
			for (String sql : deleteData ? dataSql : new String[0])
			{
				update(connection, sql, params);
			}
			if (deleteKey && count(connection, dependents, params) > 0)
			{
				throw new SQLException(what + " is still in use");
			}
			if (deleteKey && update(connection, "DELETE FROM " + key, params) == 0)
			{
				throw noData(what + " does not exist");
			}
		});
	}

	/** The ratings of the specification, oldest first, created by the rating time; none is an error. */
	private static List<Curve> curves(Connection connection, String specId, String officeId, Date ratingTime,
			List<String> units) throws SQLException
	{
		List<Object> params = new ArrayList<>(List.of(like(officeId), specId));
		String createdBy = ratingTime == null ? "" : " AND CREATE_DATE <= ?";
		if (ratingTime != null)
		{
			params.add(ratingTime);
		}
		List<Curve> curves = new ArrayList<>();
		try (ResultSet rs = query(connection, "SELECT RATING_CODE, EFFECTIVE_DATE, UNITS_ID FROM RATING"
				+ OFFICE_AND_SPEC + createdBy + " ORDER BY EFFECTIVE_DATE", params.toArray()))
		{
			while (rs.next())
			{
				List<String> stored = units(rs.getString(3));
				if (units != null && !units.isEmpty() && !String.join(";", units).equalsIgnoreCase(String.join(";", stored)))
				{
					throw new SQLException("Cannot rate " + specId + " in " + units + ": its rating is in " + stored);
				}
				curves.add(new Curve(rs.getTimestamp(2, gmt()), stored, points(connection, rs.getLong(1))));
			}
		}
		if (curves.isEmpty())
		{
			throw noData("No rating of " + specId + " for office " + officeId);
		}
		return curves;
	}

	/** The rating in effect at the time (the latest of all for null), or null before the first. */
	private static Curve inEffect(List<Curve> curves, Date time)
	{
		Curve result = null;
		for (Curve curve : curves)
		{
			if (time == null || !curve.effectiveDate().after(time))
			{
				result = curve;
			}
		}
		return result;
	}

	/**
	 * Linear interpolation in independent parameter k between the two point groups whose values of it
	 * bracket x[k], each group interpolated in the parameters after k; NaN outside the points.
	 */
	static double interpolate(List<double[]> points, double[] x, int k)
	{
		TreeMap<Double, List<double[]>> byValue = new TreeMap<>();
		for (double[] point : points)
		{
			byValue.computeIfAbsent(point[k], v -> new ArrayList<>()).add(point);
		}
		Map.Entry<Double, List<double[]>> low = byValue.floorEntry(x[k]);
		Map.Entry<Double, List<double[]>> high = byValue.ceilingEntry(x[k]);
		if (low == null || high == null)
		{
			return Double.NaN;
		}
		double lowValue = k == x.length - 1 ? low.getValue().get(0)[x.length] : interpolate(low.getValue(), x, k + 1);
		if (low.getKey().equals(high.getKey()))
		{
			return lowValue;
		}
		double highValue = k == x.length - 1 ? high.getValue().get(0)[x.length] : interpolate(high.getValue(), x, k + 1);
		return lowValue + (highValue - lowValue) * (x[k] - low.getKey()) / (high.getKey() - low.getKey());
	}

	private static List<double[]> points(Connection connection, long ratingCode) throws SQLException
	{
		List<double[]> points = new ArrayList<>();
		try (ResultSet rs = query(connection, "SELECT IND, DEP FROM RATING_POINT WHERE RATING_CODE = ? ORDER BY SEQ",
				ratingCode))
		{
			while (rs.next())
			{
				Object[] ind = (Object[]) rs.getArray(1).getArray();
				double[] point = new double[ind.length + 1];
				for (int k = 0; k < ind.length; k++)
				{
					point[k] = ((Number) ind[k]).doubleValue();
				}
				point[ind.length] = rs.getDouble(2);
				points.add(point);
			}
		}
		return points;
	}

	private static IRatingTemplate template(String officeId, String specId) throws SQLException
	{
		try
		{
			return new JDomRatingSpecification(officeId, specId).getTemplate();
		}
		catch (DataSetException e)
		{
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** "ft,ft;cfs" as [ft, ft, cfs]; without a ';' the one element [unitsId]. */
	private static List<String> units(String unitsId)
	{
		int semicolon = unitsId.indexOf(';');
		List<String> units = new ArrayList<>();
		if (semicolon >= 0)
		{
			units.addAll(Arrays.asList(unitsId.substring(0, semicolon).split(",")));
		}
		units.add(unitsId.substring(semicolon + 1));
		return units;
	}

	/** True when the row exists; throws when it does and failIfExists is set. */
	private static boolean exists(Connection connection, boolean failIfExists, String what, String fromWhere,
			Object... params) throws SQLException
	{
		boolean exists = count(connection, fromWhere, params) > 0;
		if (exists && failIfExists)
		{
			throw new SQLException(what + " already exists");
		}
		return exists;
	}

	private static long count(Connection connection, String fromWhere, Object... params) throws SQLException
	{
		try (ResultSet rs = query(connection, "SELECT COUNT(*) FROM " + fromWhere, params))
		{
			rs.next();
			return rs.getLong(1);
		}
	}

	/** The id as stored (the row matched without regard to case), or no-data when there is none. */
	private static String storedId(Connection connection, String columnFromWhere, String office, String id)
			throws SQLException
	{
		try (ResultSet rs = query(connection, "SELECT " + columnFromWhere, office, id))
		{
			if (!rs.next())
			{
				throw noData(id + " does not exist for office " + office);
			}
			return rs.getString(1);
		}
	}

	private static void atomically(Connection connection, Work work) throws SQLException
	{
		Savepoint savepoint = connection.getAutoCommit() ? null : connection.setSavepoint();
		try
		{
			work.run();
		}
		catch (SQLException | RuntimeException e)
		{
			if (savepoint != null)
			{
				connection.rollback(savepoint);
			}
			throw e;
		}
	}

	private static String window(List<Object> params, Date start, Date end)
	{
		String sql = "";
		if (start != null)
		{
			sql += " AND EFFECTIVE_DATE >= ?";
			params.add(start);
		}
		if (end != null)
		{
			sql += " AND EFFECTIVE_DATE <= ?";
			params.add(end);
		}
		return sql;
	}

	private static String like(String mask)
	{
		return mask == null ? "%" : H2Query.likePattern(mask);
	}

	private static String office(String officeId) throws SQLException
	{
		if (officeId == null || officeId.isBlank())
		{
			throw new SQLException("No office id");
		}
		return officeId.trim().toUpperCase(Locale.ROOT);
	}

	private static SQLException noData(String message)
	{
		return new SQLException(message, "02000", H2Support.NO_DATA);
	}

	private static Calendar gmt()
	{
		return Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	}

	private static String text(Timestamp timestamp)
	{
		return timestamp.toInstant().toString();
	}

	private static Date date(String text) throws SQLException
	{
		try
		{
			return Date.from(OffsetDateTime.parse(text).toInstant());
		}
		catch (DateTimeParseException | NullPointerException e)
		{
			throw new SQLException("Not a date with an offset: " + text, e);
		}
	}

	private static double number(String text) throws SQLException
	{
		try
		{
			return Double.parseDouble(text);
		}
		catch (NumberFormatException | NullPointerException e)
		{
			throw new SQLException("Not a number: " + text, e);
		}
	}

	private static Element parse(String xml) throws SQLException
	{
		try
		{
			return new SAXBuilder().build(new StringReader(xml)).getRootElement();
		}
		catch (JDOMException | IOException e)
		{
			throw new SQLException("Not ratings XML: " + e.getMessage(), e);
		}
	}

	/** The root when it has the name, else its children of that name. */
	private static List<Element> elements(Element root, String name)
	{
		List<Element> result = new ArrayList<>();
		if (root.getName().equals(name))
		{
			result.add(root);
		}
		for (Object child : root.getChildren(name))
		{
			result.add((Element) child);
		}
		return result;
	}

	private static ResultSet query(Connection connection, String sql, Object... params) throws SQLException
	{
		PreparedStatement statement = prepare(connection, sql, Statement.NO_GENERATED_KEYS, params);
		statement.closeOnCompletion();
		return statement.executeQuery();
	}

	private static int update(Connection connection, String sql, Object... params) throws SQLException
	{
		try (PreparedStatement statement = prepare(connection, sql, Statement.NO_GENERATED_KEYS, params))
		{
			return statement.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, int generatedKeys, Object... params)
			throws SQLException
	{
		PreparedStatement statement = connection.prepareStatement(sql, generatedKeys);
		for (int i = 0; i < params.length; i++)
		{
			if (params[i] instanceof Date date)
			{
				statement.setTimestamp(i + 1, new Timestamp(date.getTime()), gmt());
			}
			else
			{
				statement.setObject(i + 1, params[i]);
			}
		}
		return statement;
	}
}
