create table if not exists t_dm_kwcconfig (fid bigint primary key, fname varchar(100), fmasterlabel varchar(255), fisv varchar(50),
  fmoduleid varchar(100), fxml_tag clob, fentitynumber varchar(50), furl varchar(255));
create table if not exists t_dm_elementtype (fid bigint primary key, fnumber varchar(255), fpackagename varchar(255), fcategory varchar(100),
  fisv varchar(50), fapplynumber varchar(500), fcategoryxml clob, fxml_tag clob, fenable char(1) default '1', fissys char(1) default '0');
create table if not exists t_dm_elementtype_l (fpkid varchar(36) primary key, fid bigint, flocaleid varchar(10), fname varchar(255),
  fapplynumbername varchar(255), fcategoryname varchar(255));
create table if not exists t_dm_elementtypeentry (fentryid bigint primary key, fid bigint, fseq int, fexpand int, fpropertynumber varchar(100),
  ftype varchar(50));
create table if not exists t_dm_elementtypeentry_L (fpkid varchar(36) primary key, fentryid bigint, flocaleid varchar(10), fpropertyname varchar(255));
create table if not exists t_meta_ctlschema (fid bigint primary key, fschemaid varchar(100), fmoduleid varchar(100), fisvid varchar(50), fversion int);
create table if not exists t_meta_ctlschema_L (fpkid varchar(36) primary key, fid bigint, flocaleid varchar(10), fschemaname varchar(255));
