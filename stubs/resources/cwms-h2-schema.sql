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
-- == end exchange ==

-- == water supply ==
-- == end water supply ==
