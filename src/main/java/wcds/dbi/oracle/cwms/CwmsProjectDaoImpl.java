/*
 * Implements project data access over a CWMS database by handing each request to a CwmsDbProject
 * service looked up for the caller's connection, and rethrowing every SQLException as a
 * DbIoException. Methods that take a LocationTemplate split it into the separate office and
 * location IDs the service wants. Catalog methods turn the returned cursor into ProjectLock,
 * ProjectLockRevoker or catalog objects, first checking its columns against the sorted static
 * column lists. A project list is built by reading the catalog and then fetching each project by
 * its reference. Descriptor data skips the service and runs a fixed SQL query through a plain
 * Statement.
 */
package wcds.dbi.oracle.cwms;

import hec.data.ITimeSeriesDescription;
import hec.data.location.LocationTemplate;
import hec.data.project.AtProjectDescriptor;
import hec.data.project.IProject;
import hec.data.project.IProjectCatalog;
import hec.data.project.IProjectData;
import hec.data.project.JDomProjectCatalogImpl;
import hec.data.project.ProjectDataBuilder;
import hec.data.project.ProjectLock;
import hec.data.project.ProjectLockRevoker;
import hec.db.DbIoException;
import hec.db.cwms.CwmsProjectDao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import usace.cwms.db.dao.ifc.project.CwmsDbProject;
import usace.cwms.db.dao.util.OracleTypeMap;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

import wcds.dbi.oracle.util.ProjectTypeUtil;

public class CwmsProjectDaoImpl extends CwmsDaoImpl
  implements CwmsProjectDao {

    /**
     * Column names the lock revoker catalog cursor must carry. The static block sets this once, as
     * a sorted, fixed-size list.
     */
    private static List<String> catLockRevokerColumnsList;
    private static final String USER_ID = "USER_ID";

    /**
     * Column names the lock catalog cursor must carry. The static block sets this once, as a
     * sorted, fixed-size list.
     */
    private static List<String> catLockColumnsList;
    private static final String OFFICE_ID = "OFFICE_ID";

    private static final String PROJECT_ID = "PROJECT_ID";
    private static final String APPLICATION_ID = "APPLICATION_ID";
    private static final String ACQUIRE_TIME = "ACQUIRE_TIME";
    private static final String SESSION_USER = "SESSION_USER";
    private static final String OS_USER = "OS_USER";
    private static final String SESSION_PROGRAM = "SESSION_PROGRAM";
    private static final String SESSION_MACHINE = "SESSION_MACHINE";
    /**
     * These three labels match the column aliases in the descriptor query, and
     * parseProjectDescriptorResults reads the counts back by them.
     */
    private static final String LOCK_COUNT = "LOCK_COUNT";
    private static final String TURBINE_COUNT = "TURBINE_COUNT";
    private static final String OUTLET_COUNT = "OUTLET_COUNT";

    static {

        String[] catLockColumns = {
            OFFICE_ID,
            PROJECT_ID,
            APPLICATION_ID,
            ACQUIRE_TIME,
            SESSION_USER,
            OS_USER,
            SESSION_PROGRAM,
            SESSION_MACHINE
        };
        // Sorting comes before wrapping, so checkMetaData gets the names in alphabetical order
        // rather than declaration order. Arrays.asList wraps the array itself, so the resulting
        // list cannot grow or shrink.
        Arrays.sort(catLockColumns);
        catLockColumnsList = Arrays.asList(catLockColumns);

        String[] catLockRevokerColumns = {
            OFFICE_ID,
            PROJECT_ID,
            APPLICATION_ID,
            USER_ID
        };
        Arrays.sort(catLockRevokerColumns);
        catLockRevokerColumnsList = Arrays.asList(catLockRevokerColumns);


    }

  /**
   * Each method calls this anew, so no service object outlives a single call or is shared between
   * connections.
   */
  private CwmsDbProject buildCwmsDbProject(Connection connection)
          throws SQLException {
    return CwmsDbServiceLookup.buildCwmsDb(
            CwmsDbProject.class, connection);
  }

  @Override
  public List<IProject> retrieveProjectList(Connection connection,
          String officeId)
          throws DbIoException {

    // One catalog query is followed by one retrieveProject round trip per descriptor, so N catalog
    // entries cost N+1 database calls. A descriptor whose project comes back null is dropped
    // rather than failing the list, so the result can be shorter than the catalog.
    IProjectCatalog retrieveProjectCatalog = this.retrieveProjectCatalog(connection, officeId);
    List<AtProjectDescriptor> projectDescriptorList = retrieveProjectCatalog.getProjectDescriptorList();
    List<IProject> pList = new ArrayList<>(projectDescriptorList.size());
    for (AtProjectDescriptor descriptor : projectDescriptorList) {
      LocationTemplate projectLocationRef = descriptor.getProjectLocationRef();
      String refOfficeId=projectLocationRef.getOfficeId();
      String projectId=projectLocationRef.getLocationId();

      // The office comes from each descriptor's own reference, not from the officeId argument.
      IProject p = this.retrieveProject(connection, refOfficeId, projectId);
      if (p != null) {
        pList.add(p);
      }

    }

    return pList;
  }

  @Override
  public void 
    deleteProject       (Connection connection,
                         LocationTemplate projectLocRef,
                         String           deleteAction)
  throws DbIoException
  {
    String projectId = projectLocRef.getLocationId();
    String officeId = projectLocRef.getOfficeId();
    try
    {
      CwmsDbProject cwmsDbProject = this.buildCwmsDbProject(connection);
      // The service takes project, action, office in that order, which differs from the template's
      // office-then-location layout. deleteAction is passed through unchanged.
      cwmsDbProject.deleteProject(connection, projectId, deleteAction, officeId);
    }
    catch (SQLException ex)
    {
      throw new DbIoException(ex);
    }
  }

  @Override
  public void 
    renameProject       (Connection connection,
                         String           officeId,
                         String           projectIdOld,
                         String           projectIdNew)
  throws DbIoException
  {
    try
    {
      CwmsDbProject cwmsDbProject = buildCwmsDbProject(connection);
      // The service takes old ID, new ID, then office, which is not the order of this method's
      // parameters.
      cwmsDbProject.renameProject(
        connection,
        projectIdOld,
        projectIdNew,
        officeId);
    }
    catch (SQLException ex)
    {
      throw new DbIoException(ex);
    }
  }

  @Override
  public IProject 
    retrieveProject(Connection connection, 
                    String     officeId,
                    String     projectId)
    throws DbIoException
  {
    try
    {
      CwmsDbProject cwmsDbProject = buildCwmsDbProject(connection);
      // The type is fully qualified because it is the service's project type; ProjectTypeUtil then
      // converts it into the IProject model.
      usace.cwms.db.dao.ifc.project.ProjectType projectType = 
        cwmsDbProject.retrieveProject(connection, projectId, officeId);
      IProject project = ProjectTypeUtil.toIProject(projectType);
      // A freshly loaded project is marked unmodified, so edit tracking starts clean. A null
      // conversion result is returned as is, and retrieveProjectList skips it.
      if(project != null){
          project.setModified(false);
      }
      return project;
    }
    catch (SQLException ex)
    {
      throw new DbIoException(ex);
    }
  }
  
  @Override
  public void storeProject(
            Connection connection,
            IProject project)
  throws DbIoException
  {
    try
    {
      // Conversion to the service type happens before the service is looked up, so a conversion
      // failure stops the store before any database call.
      usace.cwms.db.dao.ifc.project.ProjectType pType = ProjectTypeUtil.toProjectType(project);
      // The flag is fixed here, and this method offers callers no way to change it.
      boolean pFailIfExists = false;
      CwmsDbProject cwmsDbProject = buildCwmsDbProject(connection);
      cwmsDbProject.storeProject(connection, pType, pFailIfExists);
    }
    catch (SQLException ex)
    {
      throw new DbIoException(ex);
    }

  }

  @Override
  public IProjectCatalog 
    retrieveProjectCatalog(Connection connection,
                           String     officeId)
    throws DbIoException
  {
    try
    {
      CwmsDbProject cwmsDbProject = buildCwmsDbProject(connection);
      ResultSet cwmsCursor = cwmsDbProject.catProject(connection, officeId);
      // try-with-resources closes the cursor when parsing finishes or throws. The catalog is
      // returned from inside the block, once parse has run over the rows.
      try (ResultSet rs = cwmsCursor )
      {
        JDomProjectCatalogImpl jDomProjectCatalogImpl = new JDomProjectCatalogImpl();
        jDomProjectCatalogImpl.parse(rs);
        return (IProjectCatalog)jDomProjectCatalogImpl;
      }
    }
    catch (SQLException ex)
    {
      throw new DbIoException(ex);
    }
  }

  @Override
  public Date publishStatusUpdate(
          Connection                 connection, 
          LocationTemplate           projectLocRef, 
          String                     applicationId, 
          String                     sourceId,
          ITimeSeriesDescription     timeSeriesIdentifier,
          Date                       startTime, 
          Date                       endTime)
                        throws DbIoException
    {
      // The result stays null when the service returns no timestamp, so callers must handle a null
      // Date.
      Date retval = null;
      try
      {
          String projectId = projectLocRef.getLocationId();
          String officeId = projectLocRef.getOfficeId();
          // The series identifier is sent in its toString form, and both Dates are converted with
          // OracleTypeMap.buildTimestamp.
          String timeSeriesId = timeSeriesIdentifier.toString();
          Timestamp pStartTime = OracleTypeMap.buildTimestamp(startTime);
          Timestamp pEndTime = OracleTypeMap.buildTimestamp(endTime);
          CwmsDbProject cwmsDbProject = this.buildCwmsDbProject(connection);
          Number messageTimestamp = 
              cwmsDbProject.publishStatusUpdate(
                  connection, 
                  projectId, 
                  applicationId, 
                  sourceId, 
                  timeSeriesId, 
                  pStartTime,
                  pEndTime, 
                  officeId);
          if (messageTimestamp != null)
          {
              // The Number is treated as milliseconds since the epoch, as the Date constructor
              // expects. longValue truncates any fraction, so 1.5 becomes 1.
              long msMessageTimestamp = messageTimestamp.longValue();
              retval = new Date(msMessageTimestamp);
          }
      }
      catch (SQLException e)
      {
          throw new DbIoException(e);
      }
      
      return retval;
  }

  @Override
  public String 
    requestLock        (Connection connection,
                        LocationTemplate projectLocRef, 
                        String applicationId, 
                        int sRevokeTimeout, 
                        boolean revokeExisting)
                        throws DbIoException
  {
    try
    {
      String projectId = projectLocRef.getLocationId();
      String officeId = projectLocRef.getOfficeId();
      
      CwmsDbProject cwmsDbProject = this.buildCwmsDbProject(connection);
      // The service gets revokeExisting before the timeout, the reverse of this method's parameter
      // order. The returned string is passed back unchanged.
      String retval = 
              cwmsDbProject.requestLock(connection, 
                                          projectId, 
                                          applicationId, 
                                          revokeExisting, 
                                          sRevokeTimeout, 
                                          officeId);
      return retval;
    }
    catch (SQLException e)
    {
      throw new DbIoException(e);
    }
  }
  
  @Override
  public void releaseLock(Connection connection, String lockId) 
                        throws DbIoException
  {
    try
    {
      CwmsDbProject cwmsDbProject = this.buildCwmsDbProject(connection);
      cwmsDbProject.releaseLock(connection, lockId);
    }
    catch (SQLException ex)
    {
      throw new DbIoException(ex);
    }
  }

  @Override
  public void revokeLock(Connection connection, LocationTemplate projectLocRef, String applicationId, int sRevokeTimeout) 
                        throws DbIoException
  {
    try
    {
      // Here the lock is identified by project reference and application, while releaseLock and
      // denyLockRevocation take a lock ID string instead.
      String projectId = projectLocRef.getLocationId();
      String officeId = projectLocRef.getOfficeId();
      CwmsDbProject cwmsDbProject = this.buildCwmsDbProject(connection);
      cwmsDbProject.revokeLock(connection, 
                               projectId, 
                               applicationId, 
                               sRevokeTimeout, 
                               officeId);
    }
    catch (SQLException e)
    {
      throw new DbIoException(e);
    }
  }

  @Override
  public void denyLockRevocation(Connection connection, String lockId) 
                        throws DbIoException
  {
    try
    {
      CwmsDbProject cwmsDbProject = this.buildCwmsDbProject(connection);
      cwmsDbProject.denyLockRevocation(connection, lockId);
    }
    catch (SQLException e)
    {
      throw new DbIoException(e);
    }
  }
  
  @Override
  public boolean isLocked(Connection connection, 
                          LocationTemplate projectLocRef, String applicationId) 
                        throws DbIoException
  {
    try
    {
      String projectId = projectLocRef.getLocationId();
      String officeId = projectLocRef.getOfficeId();
      boolean retval;
      CwmsDbProject cwmsDbProject = this.buildCwmsDbProject(connection);
      retval = cwmsDbProject.isLocked(connection, 
                                      projectId, 
                                      applicationId, 
                                      officeId);
      return retval;
    }
    catch (SQLException e)
    {
      throw new DbIoException(e);
    }
  }
  
  @Override
  public List<ProjectLock> 
    catLocks(Connection connection, LocationTemplate projectLocRef, String applicationId) 
                        throws DbIoException
  {
    try
    {
      // The service is always asked for every project with "*". When a reference is given, only
      // its office narrows the query and rows are then filtered in Java. With a null reference,
      // office and project both stay "*" and every returned lock is kept.
      String projectId = "*";
      String officeId = "*";
      if(projectLocRef != null){
        officeId = projectLocRef.getOfficeId();
      }
      // The service receives UTC as its time zone argument.
      TimeZone timeZone = TimeZone.getTimeZone("UTC");
      CwmsDbProject cwmsDbProject = this.buildCwmsDbProject(connection);
      ResultSet cwmsCursor = cwmsDbProject.catLocks(connection, 
                                                 projectId, 
                                                 applicationId, 
                                                 timeZone, 
                                                 officeId);
      try (ResultSet rs = cwmsCursor )
      {
        List<ProjectLock> retval = parseCatLocks(rs);
        if(projectLocRef != null){
          // This keeps only locks whose rebuilt reference equals projectLocRef under
          // LocationTemplate equality. For example, given office X and project A, rows for project
          // B in office X are removed.
          retval.removeIf(projectLock -> !Objects.equals(projectLock.getProjectLocRef(), projectLocRef));
        }
        return retval;
      }
    }
    catch (SQLException e)
    {
      throw new DbIoException(e);
    }
  }
  
  @Override
  public void updateLockRevokerRights(
                        Connection          connection,
                        String              userId, 
                        List<LocationTemplate> projectList, 
                        boolean             allow, 
                        String              applicationId, 
                        String              officeId) 
                        throws DbIoException
  {
    try
    {
      final String commaSepProjectList;
      // Only a false allow with a null list is sent as "*". Every other case, including allow true
      // with a null list, goes through buildCommaSepProjectList.
      if (allow == false && projectList == null) {//then all projects
        commaSepProjectList = "*";
      } else {
        commaSepProjectList = buildCommaSepProjectList(projectList);
      }
      CwmsDbProject cwmsDbProject = this.buildCwmsDbProject(connection);
      cwmsDbProject.updateLockRevokerRights(connection, 
                                            userId, 
                                            commaSepProjectList, 
                                            allow, 
                                            applicationId, 
                                            officeId);
    }
    catch (SQLException e)
    {
      throw new DbIoException(e);
    }
  }
  
  @Override
  public List<ProjectLockRevoker> 
    catLockRevokerRights(
            Connection connection, 
            LocationTemplate projectLocRef, 
            String applicationId) 
                        throws DbIoException
  {
    // Unlike catLocks, both project and office come from the reference here, so filtering is left
    // to the service; "*" is used for each when no reference is given. The list is returned only
    // if no SQLException occurs.
    List<ProjectLockRevoker> retval = new ArrayList<>();
    try 
    {
      String projectId = "*";
      String officeId = "*";
      if(projectLocRef != null){
        projectId = projectLocRef.getLocationId();
        officeId = projectLocRef.getOfficeId();
      }
      CwmsDbProject cwmsDbProject = this.buildCwmsDbProject(connection);
      ResultSet cwmsCursor = cwmsDbProject.catLockRevokerRights(connection, 
                                                           projectId, 
                                                           applicationId, 
                                                           officeId);
      try (ResultSet rs = cwmsCursor )
      {
        parseCatLockRevokerRights(rs, retval);
      }
    }
    catch (SQLException e)
    {
      throw new DbIoException(e);
    }    
      return retval;
  }

  /**
   * Loops over the ResultSet to build a ProjectLock for each row.
   * 
   * @param rs
   * @return List of ProjectLocks
   * @throws SQLException
   */
  private List<ProjectLock> 
    parseCatLocks              (ResultSet rs)
      throws SQLException
  {
    List<ProjectLock> retval = new ArrayList<>();
    ResultSetMetaData metaData = rs.getMetaData();
    // The cursor's metadata is checked against the expected lock columns before any row is read.
    OracleTypeMap.checkMetaData(metaData, catLockColumnsList, "Project Locking Catalog");
    while (rs.next())
    {

      String officeId = rs.getString(OFFICE_ID);
      String projectId = rs.getString(PROJECT_ID);
      String applicationId = rs.getString(APPLICATION_ID);
      String zonedDate = rs.getString(ACQUIRE_TIME);
      // ZonedDateTime.parse expects ISO-8601 text with an offset or zone. A null or differently
      // shaped value throws an unchecked exception, which no handler here catches, so it reaches
      // callers unwrapped.
      ZonedDateTime acquireTime = ZonedDateTime.parse(zonedDate);
      String sessionUser = rs.getString(SESSION_USER);
      String osUser = rs.getString(OS_USER);
      String sessionProgram = rs.getString(SESSION_PROGRAM);
      String sessionMachine = rs.getString(SESSION_MACHINE);

      // Office and project are joined into a LocationTemplate so that catLocks can compare each
      // row with the caller's reference.
      LocationTemplate projectLocRef = new LocationTemplate(officeId, projectId);
      ProjectLock projectLock = new ProjectLock(projectLocRef,
                                            applicationId,
                                            acquireTime,
                                            sessionUser,
                                            osUser,
                                            sessionProgram,
                                            sessionMachine);

      retval.add(projectLock);
    }
    return retval;
  }
  
  /**
   * Loops over the projectList argument to build the comma-separated String of
   * project LOCATION_IDs. 
   * 
   * @param projectList
   * @return String comma-separate String of LOCATION_IDs.
   */
  private String buildCommaSepProjectList(List<LocationTemplate> projectList) {
    // Each location ID is appended followed by a comma, and the last comma is then trimmed: IDs A
    // and B give "A,B," and then "A,B". Office IDs are not included, and a null or empty list
    // yields a string with no IDs.
    StringBuilder sb = new StringBuilder();
    if (projectList != null)
    {
      for (LocationTemplate projectLocRef : projectList)
      {
        String projectId = projectLocRef.getLocationId();
        sb.append(projectId).append(",");
      }
    }
    if (sb.toString().endsWith(","))
    {
      sb.setLength(sb.length() - ",".length());
    }
    return sb.toString();
  }
  
  /**
   * Populates the retval list with user rights
   * 
   * @param rs
   * @param retval initialized list of ProjectLockRevoker
   * @throws SQLException 
   */
  private void parseCatLockRevokerRights(ResultSet rs, List<ProjectLockRevoker> retval)
          throws SQLException{
    // Rows are appended to the caller's list instead of a new one. Rows read before an exception
    // stay in it, but catLockRevokerRights then throws rather than returning the list.
    ResultSetMetaData metaData = rs.getMetaData();
    OracleTypeMap.checkMetaData(metaData, catLockRevokerColumnsList, "Project Locking Revoker Catalog");
    while (rs.next())
    {
      String officeId = rs.getString(OFFICE_ID);
      String projectId = rs.getString(PROJECT_ID);
      String applicationId = rs.getString(APPLICATION_ID);
      String userId = rs.getString(USER_ID);
      ProjectLockRevoker lockRevoker = new ProjectLockRevoker();
      LocationTemplate projectLocRef = new LocationTemplate(officeId, projectId);
      lockRevoker.setProjectLocRef(projectLocRef);
      lockRevoker.setApplicationId(applicationId);
      lockRevoker.setUserId(userId);
      retval.add(lockRevoker);
    }
  }

    @Override
    public Set<IProjectData> retrieveProjectDescriptorData(Connection connection)
            throws DbIoException
    {
        // Each row becomes an IProjectData in a HashSet, so equal entries collapse under
        // IProjectData equality and the query's ORDER BY is not kept.
        Set<IProjectData> set = new HashSet<>();

        String projectDescriptorQuery = buildProjectDescriptorQuery();
        
        
        // The nested try-with-resources closes the result set before the statement, both on
        // success and when a SQLException is thrown.
        try (Statement statement = connection.createStatement() )
        {
            try(ResultSet projDescRs = statement.executeQuery(projectDescriptorQuery))
            {
                parseProjectDescriptorResults(set, projDescRs);
            }
        }
        catch (SQLException e)
        {
            throw new DbIoException(e);
        }

        return set;
    }

    /**
     * Each count comes from its own grouped subquery, joined back on office and project. Joining
     * locks, turbines and outlets directly would multiply rows: 2 locks and 3 turbines would give
     * 6 rows per project. The outer joins keep projects that have none of these, and COUNT of a
     * null column gives them 0. The cwms_20 schema is named explicitly, and locks match on
     * DB_OFFICE_ID rather than OFFICE_ID.
     */
    private String buildProjectDescriptorQuery()
    {
        return "SELECT AVPROJECT.office_id,\n"
                + "  AVPROJECT.project_id,\n"
                + "  locks.LOCK_COUNT,\n"
                + "  turbines.TURBINE_COUNT,\n"
                + "  outlets.OUTLET_COUNT\n"
                + "FROM cwms_20.av_project AVPROJECT\n"
                + "LEFT OUTER JOIN\n"
                + "  (SELECT AVP.office_id,\n"
                + "    AVP.project_id,\n"
                + "    COUNT (AVL.LOCK_ID) AS LOCK_COUNT\n"
                + "  FROM cwms_20.av_project AVP\n"
                + "  LEFT OUTER JOIN cwms_20.av_lock AVL\n"
                + "  ON AVP.project_id=AVL.project_id\n"
                + "  AND AVP.office_id=AVL.DB_OFFICE_ID\n"
                + "  GROUP BY AVP.office_id,\n"
                + "    AVP.project_id\n"
                + "  ) locks ON AVPROJECT.OFFICE_ID=locks.office_id\n"
                + "AND AVPROJECT.project_id        =locks.project_id\n"
                + "LEFT OUTER JOIN\n"
                + "  (SELECT AVP.office_id,\n"
                + "    AVP.project_id,\n"
                + "    COUNT (AVT.TURBINE_ID) AS TURBINE_COUNT\n"
                + "  FROM cwms_20.av_project AVP\n"
                + "  LEFT OUTER JOIN cwms_20.AV_TURBINE AVT\n"
                + "  ON AVP.project_id=AVT.project_id\n"
                + "  AND AVP.office_id=AVT.OFFICE_ID\n"
                + "  GROUP BY AVP.office_id,\n"
                + "    AVP.project_id\n"
                + "  ) turbines ON AVPROJECT.OFFICE_ID=turbines.office_id\n"
                + "AND AVPROJECT.project_id           =turbines.project_id\n"
                + "LEFT OUTER JOIN\n"
                + "  (SELECT AVP.office_id,\n"
                + "    AVP.project_id,\n"
                + "    COUNT (AVO.OUTLET_ID) AS OUTLET_COUNT\n"
                + "  FROM cwms_20.av_project AVP\n"
                + "  LEFT OUTER JOIN cwms_20.av_outlet AVO\n"
                + "  ON AVP.project_id=AVO.project_id\n"
                + "  AND AVP.office_id=AVO.office_id\n"
                + "  GROUP BY AVP.office_id,\n"
                + "    AVP.project_id\n"
                + "  )outlets ON AVPROJECT.OFFICE_ID=outlets.office_id\n"
                + "AND AVPROJECT.project_id         =outlets.project_id\n"
                + "ORDER BY AVPROJECT.OFFICE_ID,\n"
                + "  AVPROJECT.PROJECT_ID";
    }

    private void parseProjectDescriptorResults(Set<IProjectData> set, 
        ResultSet rs) throws SQLException
    {
        while (rs.next())
        {

            String officeId = rs.getString(OFFICE_ID);
            String projectId = rs.getString(PROJECT_ID);
            // getInt returns 0 for SQL NULL, so a missing count reads as zero.
            int lockCount = rs.getInt(LOCK_COUNT);
            int turbineCount = rs.getInt(TURBINE_COUNT);
            int outletCount = rs.getInt(OUTLET_COUNT);

            ProjectDataBuilder projectDataBuilder = 
                new ProjectDataBuilder(projectId, officeId);
            projectDataBuilder.setNumLocks(lockCount);
            projectDataBuilder.setNumTurbines(turbineCount);
            projectDataBuilder.setNumOutlets(outletCount);
            IProjectData buildProjectData = projectDataBuilder.buildProjectData();
            set.add(buildProjectData);
        }
    }

}
