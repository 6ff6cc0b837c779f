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
-- == end ratings ==

-- == exchange ==
-- Data exchange configuration (CwmsDbXchgH2): data stores, sets of an office between two data
-- stores, and the time series mappings of a set.
CREATE TABLE XCHG_DATASTORE (
  DATASTORE_ID VARCHAR(64) PRIMARY KEY,
  URL VARCHAR(512) NOT NULL);
CREATE TABLE XCHG_SET (
  OFFICE_ID VARCHAR(16) NOT NULL,
  SET_ID VARCHAR(64) NOT NULL,
  SOURCE_DATASTORE VARCHAR(64) NOT NULL REFERENCES XCHG_DATASTORE (DATASTORE_ID),
  DEST_DATASTORE VARCHAR(64) NOT NULL REFERENCES XCHG_DATASTORE (DATASTORE_ID),
  PRIMARY KEY (OFFICE_ID, SET_ID));
CREATE TABLE XCHG_MAPPING (
  OFFICE_ID VARCHAR(16) NOT NULL,
  SET_ID VARCHAR(64) NOT NULL,
  A VARCHAR(512) NOT NULL,
  B VARCHAR(512) NOT NULL,
  PRIMARY KEY (OFFICE_ID, SET_ID, A),
  FOREIGN KEY (OFFICE_ID, SET_ID) REFERENCES XCHG_SET (OFFICE_ID, SET_ID) ON DELETE CASCADE ON UPDATE CASCADE);
-- Replay, batch and restart requests; times in epoch milliseconds.
CREATE TABLE XCHG_REQUEST (
  REQUEST_ID VARCHAR(64) PRIMARY KEY,
  KIND VARCHAR(16) NOT NULL,
  OFFICE_ID VARCHAR(16),
  SET_ID VARCHAR(64),
  DEST_DATASTORE VARCHAR(64),
  START_TIME BIGINT,
  END_TIME BIGINT,
  ENGINE_URL VARCHAR(512),
  COMPONENT VARCHAR(128),
  HOST VARCHAR(256),
  REQUEST_TIME TIMESTAMP NOT NULL);
CREATE TABLE XCHG_LAST_PROCESSED (
  ENGINE_URL VARCHAR(512) NOT NULL,
  SET_ID VARCHAR(64) NOT NULL,
  LAST_PROCESSED BIGINT NOT NULL,
  PRIMARY KEY (ENGINE_URL, SET_ID));
-- Data streams (CwmsDbShefH2); nothing in the code creates them.
CREATE TABLE DATA_STREAM (
  OFFICE_ID VARCHAR(16) NOT NULL,
  DATA_STREAM_ID VARCHAR(64) NOT NULL,
  STATE VARCHAR(16) DEFAULT 'Inactive' NOT NULL CHECK (STATE IN ('Active', 'Inactive', 'Shutdown', 'Startup')),
  USE_CRIT BOOLEAN DEFAULT FALSE NOT NULL,
  CRIT_TEXT CLOB,
  USE_OTF BOOLEAN DEFAULT FALSE NOT NULL,
  OTF_TEXT CLOB,
  PRIMARY KEY (OFFICE_ID, DATA_STREAM_ID));
-- Status messages and the message-server log (QUEUE_NAME null).
CREATE TABLE MESSAGE_LOG (
  MSG_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
  LOG_TIME TIMESTAMP NOT NULL,
  USER_NAME VARCHAR(128),
  QUEUE_NAME VARCHAR(128),
  MSG_TYPE VARCHAR(64) NOT NULL,
  MSG_TEXT CLOB);
-- == end exchange ==

-- == water supply ==
-- == end water supply ==
