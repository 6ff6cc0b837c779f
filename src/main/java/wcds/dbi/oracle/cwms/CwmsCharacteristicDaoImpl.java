/*
 * Maps characteristic types onto rows of the CWMS database property store, where one type is the
 * group of properties sharing an office id and a category. Each operation looks up a
 * CwmsDbProperties service for the passed connection. Retrieval groups the returned property maps
 * by office and category into JDomCharacteristicType objects. Store and delete walk each type's
 * property list and issue one set or delete call per property. SQL and data-object exceptions are
 * rethrown wrapped in DbIoException.
 */
package wcds.dbi.oracle.cwms;

import hec.data.ICwmsProperty;
import hec.data.JDomDataObjectException;
import hec.data.characteristic.ICharacteristicType;
import hec.data.characteristic.ICharacteristicTypeRef;
import hec.data.characteristic.JDomCharacteristicType;
import hec.data.characteristic.JDomCharacteristicTypeRef;
import hec.db.DbIoException;
import hec.db.cwms.CwmsCharacteristicDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import usace.cwms.db.dao.ifc.properties.CwmsDbProperties;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

public class CwmsCharacteristicDaoImpl extends CwmsDaoImpl implements CwmsCharacteristicDao {

    /**
     * Looks up a new properties service bound to the given connection; the store and delete loops
     * call this once per property rather than reusing one instance.
     */
    private CwmsDbProperties buildCwmsDbProperties(Connection connection) throws SQLException {
        return CwmsDbServiceLookup.buildCwmsDb(CwmsDbProperties.class, connection);
    }
    
    @Override
    public List<ICharacteristicType> retrieveCharacteristicTypeList(Connection connection, String officeId, String usageId) throws DbIoException {
        try {
            // The mask is the usage's definition category with ".*" appended, so a definition
            // category of "X" gives the mask "X.*".
            String categoryMask = JDomCharacteristicTypeRef.getDefinitionPropertyCategory(usageId) + ".*";
            // A null id mask is passed here, whereas retrieveCharacteristicType passes "*" for the
            // id.
            String idMask = null;
            List<Map<String,String>> properties = buildCwmsDbProperties(connection).getProperties(connection, categoryMask, idMask, officeId);
            List<ICharacteristicType> retval = new ArrayList<>();
            // Group the properties by office id and category
            Map<String, List<Map<String,String>>> uniqueMap = new HashMap<>();
            for (Map<String,String> map : properties) {
                String dbOfficeId = map.get("officeId");
                String category = map.get("category");
                // For office "SWT" and category "X.Y" the key is "SWT.X.Y"; a null office or
                // category becomes the text "null" through string concatenation.
                String key = dbOfficeId + "." + category;
                List<Map<String,String>> list = uniqueMap.computeIfAbsent(key, k -> new ArrayList<>());
                list.add(map);
            }
            // HashMap iteration order is unspecified, so the returned list has no defined order.
            Set<Map.Entry<String, List<Map<String,String>>>> entrySet = uniqueMap.entrySet();
            for (Map.Entry<String, List<Map<String,String>>> entry : entrySet) {
                String key = entry.getKey();
                // The limit of 2 splits only at the first dot, so "SWT.X.Y" gives office "SWT" and
                // category "X.Y"; the office part is everything before the first dot.
                String[] split = key.split("\\.", 2);
                List<Map<String,String>> value = entry.getValue();
                JDomCharacteristicType characteristicType = new JDomCharacteristicType();
                characteristicType.setPropertyList(split[0], split[1], value);
                retval.add(characteristicType);
            }
            // Empty when no properties matched the masks.
            return retval;
        } catch (SQLException ex) {
            throw new DbIoException(ex);
        }
    }

    @Override
    public void storeCharacteristicTypeList(Connection connection, List<ICharacteristicType> characteristicList) throws DbIoException {
        try {
            for (ICharacteristicType characteristicType : characteristicList) {
                JDomCharacteristicType entity;
                // Other ICharacteristicType implementations are converted by the copy constructor,
                // which can throw JDomDataObjectException and end the whole store.
                if (characteristicType instanceof JDomCharacteristicType){
                    entity = (JDomCharacteristicType)characteristicType;
                } else {
                    entity = new JDomCharacteristicType(characteristicType);
                }
                List<ICwmsProperty> propertyList = entity.getPropertyList();
                for (ICwmsProperty cwmsProperty : propertyList) {
                    String category = cwmsProperty.getPropertyCategory();
                    String id = cwmsProperty.getPropertyId();
                    String value = cwmsProperty.getPropertyValue();
                    String comment = cwmsProperty.getPropertyComment();
                    String officeId = cwmsProperty.getOfficeId();
                    // One database call per property; a failure stops the loop after earlier set
                    // calls were already issued, and whether they persist depends on the
                    // connection's commit handling.
                    buildCwmsDbProperties(connection).setProperty(connection, category, id, value, comment, officeId);
                }
            }
        } catch (SQLException | JDomDataObjectException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public void deleteCharacteristicType(Connection connection, ICharacteristicType characteristicType) throws DbIoException {
        try {
            JDomCharacteristicType entity;
            if (characteristicType instanceof JDomCharacteristicType){
                entity = (JDomCharacteristicType)characteristicType;
            } else {
                // Converted the same way as in storeCharacteristicTypeList.
                entity = new JDomCharacteristicType(characteristicType);
            }
            List<ICwmsProperty> propertyList = entity.getPropertyList();
            for (ICwmsProperty cwmsProperty : propertyList) {
                String category = cwmsProperty.getPropertyCategory();
                String id = cwmsProperty.getPropertyId();
                String officeId = cwmsProperty.getOfficeId();
                // Deletes by category, id and office only, so the property values held by the type
                // play no part.
                buildCwmsDbProperties(connection).deleteProperty(connection, category, id, officeId);
            }
        } catch (SQLException | JDomDataObjectException ex ) {
            throw new DbIoException(ex);
        }
    }

    @Override
    public void storeCharacteristicType(Connection connection, ICharacteristicType characteristic) throws DbIoException {
        // Delegates to the list form, so conversion and error handling are identical.
        storeCharacteristicTypeList(connection, Collections.singletonList(characteristic));
    }

    @Override
    public ICharacteristicType retrieveCharacteristicType(Connection connection, ICharacteristicTypeRef characteristicTypeRef) throws DbIoException {
        try {
            String categoryMask = characteristicTypeRef.getPropertyCategory();
            // The ref's category and office are used directly as masks, and "*" selects every
            // property id within them.
            String idMask = "*";
            String officeIdMask = characteristicTypeRef.getOfficeId();
            List<Map<String,String>> properties = buildCwmsDbProperties(connection).getProperties(connection, categoryMask, idMask, officeIdMask);

            JDomCharacteristicType retVal = new JDomCharacteristicType();
            // A type is built and returned even when no properties match, so this method never
            // returns null on success.
            retVal.setPropertyList(officeIdMask, categoryMask, properties);
            return retVal;
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }
}
