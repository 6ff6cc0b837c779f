/*
 * Collects labelled metric properties in a Properties object through chained with* calls, then
 * attaches them to the wrapped metric when setProperties is called. Builders start from newBuilder
 * with a Timer. setProperties should come after the with* calls. Most setters skip null arguments
 * because Properties, being a Hashtable, rejects null values. Several setters share a key, so the
 * last call wins.
 */
package wcds.dbi.oracle.cwms;

import java.util.Date;
import java.util.Properties;

import usace.metrics.services.AbstractMetric;
import usace.metrics.services.Timer;

final class CwmsMetricsBuilder
{
    final static String CWMS_METRICS_PREFIX = "CWMS/Metrics/HecDbImpl";
    private final AbstractMetric _metric;
    private final Properties _properties;

    /**
     * The private constructor forces creation through newBuilder, which only accepts a Timer.
     */
    private CwmsMetricsBuilder(AbstractMetric metric)
    {
        _properties = new Properties();
        _metric = metric;
    }

    static CwmsMetricsBuilder newBuilder(Timer timer)
    {
        return new CwmsMetricsBuilder(timer);
    }

    /**
     * Hands the collected Properties to the metric. Properties added later reach the metric only
     * if this is called again.
     */
    void setProperties()
    {
        _metric.setMetricProperties(_properties);
    }

    public CwmsMetricsBuilder withOfficeId(String officeId)
    {
        if(officeId != null)
        {
            _properties.put("Office Id", officeId);
        }
        return this;
    }

    public CwmsMetricsBuilder withLocationId(String locationId)
    {
        if(locationId != null)
        {
            this._properties.put("Location Id", locationId);
        }
        return this;
    }

    /**
     * Writes the same "Time Series ID" key as withTimeSeriesId, so whichever of the two is called
     * last sets the value.
     */
    public CwmsMetricsBuilder withTimeSeriesMask(String tsSubselectString)
    {
        if(tsSubselectString != null)
        {
            this._properties.put("Time Series ID", tsSubselectString);
        }
        return this;
    }

    /**
     * The count is stored as a boxed Integer under "Values". withTimeSeriesValueCount stores a
     * Long and withRatingOutputCount an Integer under that same key. Since these values are not
     * strings, Properties.getProperty returns null for them and they must be read with get.
     */
    public CwmsMetricsBuilder withReturnedRows(int size)
    {
        this._properties.put("Values", size);
        return this;
    }

    public CwmsMetricsBuilder withLocationCategory(String locationCategory)
    {
        if(locationCategory != null)
        {
            this._properties.put("Location Category", locationCategory);
        }
        return this;
    }

    public CwmsMetricsBuilder withLocationGroup(String locationGroup)
    {
        if(locationGroup != null)
        {
            this._properties.put("Location Group", locationGroup);
        }
        return this;
    }

    public CwmsMetricsBuilder withTsCategory(String tsCategory)
    {
        if(tsCategory != null)
        {
            this._properties.put("Time Series Category", tsCategory);
        }
        return this;
    }

    public CwmsMetricsBuilder withTsGroup(String tsGroup)
    {
        if(tsGroup != null)
        {
            this._properties.put("Time Series Group", tsGroup);
        }
        return this;
    }

    public CwmsMetricsBuilder withTimeSeriesId(String timeSeriesId)
    {
        if(timeSeriesId != null)
        {
            this._properties.put("Time Series ID", timeSeriesId);
        }
        return this;
    }

    public CwmsMetricsBuilder withTimeSeriesValueCount(long valueCount)
    {
        this._properties.put("Values", valueCount);
        return this;
    }

    public CwmsMetricsBuilder withVersionDate(Date versionDate)
    {
        if(versionDate != null)
        {
            this._properties.put("Version Date", versionDate);
        }
        return this;
    }

    public CwmsMetricsBuilder withTimeSeriesAndTimeWindow(String timeWindowMap)
    {
        if(timeWindowMap != null)
        {
            this._properties.put("Time Window", timeWindowMap);
        }
        return this;
    }

    /**
     * Takes any Number and stores it unchanged, so the stored type depends on the caller's
     * argument.
     */
    public CwmsMetricsBuilder withUtcOffsetMinutes(Number utcOffsetMinutes)
    {
        if(utcOffsetMinutes != null)
        {
            this._properties.put("UtcOffsetMinutes", utcOffsetMinutes);
        }
        return this;
    }

    public CwmsMetricsBuilder withVerticalDatum(String verticalDatumInfo)
    {
        if(verticalDatumInfo != null)
        {
            this._properties.put("Vertical Datum", verticalDatumInfo);
        }
        return this;
    }

    public CwmsMetricsBuilder withTemplateIdMask(String templateIdMask)
    {
        if(templateIdMask != null)
        {
            this._properties.put("Rating Template", templateIdMask);
        }
        return this;
    }

    /**
     * Shares the "Rating Spec" key with withRatingSpec, and the later call overwrites the earlier
     * one.
     */
    public CwmsMetricsBuilder withSpecIdMask(String specIdMask)
    {
        if(specIdMask != null)
        {
            this._properties.put("Rating Spec", specIdMask);
        }
        return this;
    }

    public CwmsMetricsBuilder withStartDate(Date effectiveDateStart)
    {
        if(effectiveDateStart != null)
        {
            this._properties.put("Start Date", effectiveDateStart);
        }
        return this;
    }

    public CwmsMetricsBuilder withEndDate(Date effectiveDateEnd)
    {
        if(effectiveDateEnd != null)
        {
            this._properties.put("End Date", effectiveDateEnd);
        }
        return this;
    }

    public CwmsMetricsBuilder withRatingSpec(String ratingSpec)
    {
        if(ratingSpec != null)
        {
            this._properties.put("Rating Spec", ratingSpec);
        }
        return this;
    }

    public CwmsMetricsBuilder withRatingInputCount(int length)
    {
        this._properties.put("Input Values", length);
        return this;
    }

    public CwmsMetricsBuilder withRatingOutputCount(int length)
    {
        this._properties.put("Values", length);
        return this;
    }

    /**
     * Shares the "Rating Template" key with withTemplateIdMask, and the later call overwrites the
     * earlier one.
     */
    public CwmsMetricsBuilder withTemplateId(String templateId)
    {
        if(templateId != null)
        {
            this._properties.put("Rating Template", templateId);
        }
        return this;
    }

    public CwmsMetricsBuilder withDeleteAction(String deleteAction)
    {
        if(deleteAction != null)
        {
            this._properties.put("Delete Action", deleteAction);
        }
        return this;
    }

    /**
     * Records only the character count, not the XML itself. For example, "<r/>" is stored as 4.
     */
    public CwmsMetricsBuilder withRatingsXmlSize(String xml)
    {
        if(xml != null)
        {
            this._properties.put("Rating XML Size", xml.length());
        }
        return this;
    }
}
