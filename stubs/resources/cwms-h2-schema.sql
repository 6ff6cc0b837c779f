-- Schema of the H2 database that stands in for the Oracle database and its stored procedures.
-- CwmsDbConnectionPool runs it once per database; each area adds the tables its jobs need.

-- == accounts ==
-- The demo account of the README, and the service account that the login server stand-in hands out.
CREATE USER IF NOT EXISTS CWMS_DEMO PASSWORD 'cwms-demo' ADMIN;
CREATE USER IF NOT EXISTS CWMS9999 PASSWORD 'service-9999' ADMIN;
-- == end accounts ==

-- == time series ==
-- == end time series ==

-- == catalogs ==
-- == end catalogs ==

-- == security ==
-- == end security ==

-- == structures ==
-- == end structures ==

-- == ratings ==
-- Rating templates, specifications and ratings (curves) of CwmsDbRatingH2. Ids keep the case they
-- were stored with and are matched without regard to case. Times are UTC wall time.
CREATE TABLE RATING_TEMPLATE (
  OFFICE_ID VARCHAR(16) NOT NULL,
  TEMPLATE_ID VARCHAR(289) NOT NULL,
  PARAMETERS_ID VARCHAR(256) NOT NULL,
  VERSION VARCHAR(32) NOT NULL,
  DESCRIPTION VARCHAR(256),
  PRIMARY KEY (OFFICE_ID, TEMPLATE_ID));
CREATE TABLE RATING_SPEC (
  OFFICE_ID VARCHAR(16) NOT NULL,
  SPECIFICATION_ID VARCHAR(380) NOT NULL,
  LOCATION_ID VARCHAR(57) NOT NULL,
  TEMPLATE_ID VARCHAR(289) NOT NULL,
  VERSION VARCHAR(32) NOT NULL,
  DESCRIPTION VARCHAR(256),
  PRIMARY KEY (OFFICE_ID, SPECIFICATION_ID),
  FOREIGN KEY (OFFICE_ID, TEMPLATE_ID) REFERENCES RATING_TEMPLATE (OFFICE_ID, TEMPLATE_ID));
CREATE TABLE RATING (
  RATING_CODE BIGINT AUTO_INCREMENT PRIMARY KEY,
  OFFICE_ID VARCHAR(16) NOT NULL,
  SPECIFICATION_ID VARCHAR(380) NOT NULL,
  EFFECTIVE_DATE TIMESTAMP NOT NULL,
  CREATE_DATE TIMESTAMP NOT NULL,
  UNITS_ID VARCHAR(256) NOT NULL,
  DESCRIPTION VARCHAR(256),
  UNIQUE (OFFICE_ID, SPECIFICATION_ID, EFFECTIVE_DATE),
  FOREIGN KEY (OFFICE_ID, SPECIFICATION_ID) REFERENCES RATING_SPEC (OFFICE_ID, SPECIFICATION_ID));
-- One row per point of a rating: the independent values in template order, and the dependent value.
CREATE TABLE RATING_POINT (
  RATING_CODE BIGINT NOT NULL REFERENCES RATING (RATING_CODE) ON DELETE CASCADE,
  SEQ INT NOT NULL,
  IND DOUBLE PRECISION ARRAY NOT NULL,
  DEP DOUBLE PRECISION NOT NULL,
  PRIMARY KEY (RATING_CODE, SEQ));
-- == end ratings ==

-- == exchange ==
-- == end exchange ==

-- == water supply ==
-- == end water supply ==
