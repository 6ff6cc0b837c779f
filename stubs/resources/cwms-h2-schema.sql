-- Schema of the H2 database that stands in for the Oracle database and its stored procedures.
-- CwmsDbConnectionPool runs it once per database; each area adds the tables its jobs need.

-- == accounts ==
-- The demo account of the README, and the service account that the login server stand-in hands out.
CREATE USER IF NOT EXISTS CWMS_DEMO PASSWORD 'cwms-demo' ADMIN;
CREATE USER IF NOT EXISTS CWMS9999 PASSWORD 'service-9999' ADMIN;
-- == end accounts ==

-- == time series ==
-- Schema version that CwmsDbConnectionPool.getSchemaVersion reports.
CREATE TABLE CWMS_DB_VERSION (VERSION VARCHAR(16) NOT NULL);
INSERT INTO CWMS_DB_VERSION VALUES ('3.2');
-- Office of each database user (CwmsDbSec.getUserOfficeId); the default office of calls without one.
CREATE TABLE USER_OFFICE (USERNAME VARCHAR(64) PRIMARY KEY, OFFICE_ID VARCHAR(16) NOT NULL);
INSERT INTO USER_OFFICE VALUES ('CWMS_DEMO', 'SWT'), ('CWMS9999', 'SWT');
-- Time series identifiers; the id is unique per office without regard to case. UNIT_ID is the
-- storage unit, set by the first store.
CREATE SEQUENCE TS_CODE_SEQ START WITH 1;
CREATE TABLE TS_ID (
  TS_CODE BIGINT PRIMARY KEY,
  OFFICE_ID VARCHAR(16) NOT NULL,
  CWMS_TS_ID VARCHAR(191) NOT NULL,
  UPPER_TS_ID VARCHAR(191) GENERATED ALWAYS AS (UPPER(CWMS_TS_ID)),
  LOCATION_ID VARCHAR(57) NOT NULL,
  PARAMETER_ID VARCHAR(49) NOT NULL,
  UNIT_ID VARCHAR(16),
  UTC_OFFSET_MINUTES INT,
  INTERVAL_FORWARD INT,
  INTERVAL_BACKWARD INT,
  VERSIONED BOOLEAN DEFAULT FALSE NOT NULL,
  ACTIVE_FLAG BOOLEAN DEFAULT TRUE NOT NULL,
  UNIQUE (OFFICE_ID, UPPER_TS_ID));
-- Values: times in UTC milliseconds; VERSION_DATE 0 for a series without versions; bit 31 of the
-- quality code marks a protected value.
CREATE TABLE TS_VALUE (
  TS_CODE BIGINT NOT NULL REFERENCES TS_ID (TS_CODE) ON DELETE CASCADE,
  DATE_TIME BIGINT NOT NULL,
  VERSION_DATE BIGINT NOT NULL,
  DATA_ENTRY_DATE BIGINT NOT NULL,
  NUM_VALUE DOUBLE PRECISION,
  QUALITY_CODE INT NOT NULL,
  PRIMARY KEY (TS_CODE, DATE_TIME, VERSION_DATE));
-- Unit conversions: to = from * FACTOR + ADDEND.
CREATE TABLE UNIT_CONV (FROM_UNIT VARCHAR(16) NOT NULL, TO_UNIT VARCHAR(16) NOT NULL,
  FACTOR DOUBLE PRECISION NOT NULL, ADDEND DOUBLE PRECISION NOT NULL, PRIMARY KEY (FROM_UNIT, TO_UNIT));
INSERT INTO UNIT_CONV VALUES ('ft', 'm', 0.3048, 0), ('m', 'ft', 1 / 0.3048, 0),
  ('cfs', 'cms', 0.028316846592, 0), ('cms', 'cfs', 1 / 0.028316846592, 0),
  ('kcfs', 'cms', 28.316846592, 0), ('cms', 'kcfs', 1 / 28.316846592, 0),
  ('in', 'mm', 25.4, 0), ('mm', 'in', 1 / 25.4, 0),
  ('F', 'C', 5.0 / 9, -160.0 / 9), ('C', 'F', 1.8, 32);
-- Vertical datum information of a location: one vertical-datum-info element, with the unit of its
-- numbers in its unit attribute.
CREATE TABLE LOC_VERT_DATUM (OFFICE_ID VARCHAR(16) NOT NULL, LOCATION_ID VARCHAR(57) NOT NULL,
  UPPER_LOCATION_ID VARCHAR(57) GENERATED ALWAYS AS (UPPER(LOCATION_ID)), XML CLOB NOT NULL,
  PRIMARY KEY (OFFICE_ID, UPPER_LOCATION_ID));
-- Time series groups and the series assigned to them.
CREATE TABLE TS_GROUP (OFFICE_ID VARCHAR(16) NOT NULL, CATEGORY_ID VARCHAR(32) NOT NULL,
  GROUP_ID VARCHAR(65) NOT NULL, GROUP_DESC VARCHAR(256), PRIMARY KEY (OFFICE_ID, CATEGORY_ID, GROUP_ID));
CREATE TABLE TS_GROUP_ASSIGN (OFFICE_ID VARCHAR(16) NOT NULL, CATEGORY_ID VARCHAR(32) NOT NULL,
  GROUP_ID VARCHAR(65) NOT NULL, TS_CODE BIGINT NOT NULL REFERENCES TS_ID (TS_CODE) ON DELETE CASCADE,
  ALIAS_ID VARCHAR(256), ATTRIBUTE DECIMAL, REF_TS_CODE BIGINT REFERENCES TS_ID (TS_CODE) ON DELETE SET NULL,
  PRIMARY KEY (OFFICE_ID, CATEGORY_ID, GROUP_ID, TS_CODE),
  FOREIGN KEY (OFFICE_ID, CATEGORY_ID, GROUP_ID) REFERENCES TS_GROUP (OFFICE_ID, CATEGORY_ID, GROUP_ID) ON DELETE CASCADE);
-- == end time series ==

-- == catalogs ==
-- == end catalogs ==

-- == security ==
-- == end security ==

-- == structures ==
-- == end structures ==

-- == ratings ==
-- == end ratings ==

-- == exchange ==
-- == end exchange ==

-- == water supply ==
-- == end water supply ==
