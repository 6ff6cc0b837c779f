package wcds.dbi.oracle.util;

import hec.data.lookup.ILookupType;
import hec.data.lookup.JDomLookupTypeImpl;

import java.util.ArrayList;
import java.util.List;

import usace.cwms.db.dao.ifc.cat.LookupType;

/**
 * Converts lookup entries between the model type and the database transfer type. Each entry keeps
 * its own office.
 */
public final class LookupTypeUtil
{
    private LookupTypeUtil()
    {
    }

    public static List<ILookupType> buildILookupTypes(List<LookupType> lookupTypes)
    {
        List<ILookupType> retval = new ArrayList<>();
        for(LookupType lookupType : lookupTypes)
        {
            retval.add(toILookupType(lookupType));
        }
        return retval;
    }

    public static List<LookupType> buildLookupTypes(List<ILookupType> lookupTypes)
    {
        List<LookupType> retval = new ArrayList<>();
        for(ILookupType lookupType : lookupTypes)
        {
            retval.add(toLookupType(lookupType));
        }
        return retval;
    }

    public static LookupType toLookupType(ILookupType lookupType)
    {
        if(lookupType == null)
        {
            return null;
        }
        return new LookupType(lookupType.getOfficeId(), lookupType.getDisplayValue(), lookupType.getTooltip(),
                lookupType.getActive());
    }

    /**
     * Entries just read from the database are marked unmodified. Null in gives null out.
     */
    public static JDomLookupTypeImpl toILookupType(LookupType lookupType)
    {
        if(lookupType == null)
        {
            return null;
        }
        JDomLookupTypeImpl retval = new JDomLookupTypeImpl(lookupType.getOfficeId(), lookupType.getDisplayValue(),
                lookupType.getTooltip(), lookupType.getActive());
        retval.setModified(false);
        return retval;
    }
}
