-- Stand-in for the host platform's own tables (and seed rows) that the module's jobs reach through the stand-in.

-- apps and their business units (AppReader, AppMetadata, AppFunctionPacketElement)
create table if not exists t_meta_bizapp (fid varchar(36) primary key, fnumber varchar(100), fname varchar(255), fisv varchar(50));
create table if not exists t_meta_appfuncpacket (fid varchar(36) primary key, fappid varchar(36), fnumber varchar(100), fname varchar(255), fseq int);
merge into t_meta_bizapp key (fid) values ('kwcapp_id', 'kwcapp', 'KWC demo app', 'kdtest');
merge into t_meta_bizapp key (fid) values ('otherapp_id', 'otherapp', 'App of another developer', 'other');
merge into t_meta_appfuncpacket key (fid) values ('kwcunit1_id', 'kwcapp_id', 'kwcunit1', 'First unit', 1);
merge into t_meta_appfuncpacket key (fid) values ('kwcunit2_id', 'kwcapp_id', 'kwcunit2', 'Second unit', 2);

-- page and business unit relation (entity bos_devportal_unitrelform)
create table if not exists t_devportal_unitrelform (fid bigint primary key, fbizapp varchar(36), fbizunit varchar(36), fform varchar(36));

-- scripts (entity ide_pluginscript)
create table if not exists t_ide_pluginscript (fid bigint primary key, fclassname varchar(255), fscript clob, fisv varchar(50),
  fcbox_script_type varchar(10), fbizapp varchar(36));

-- name styles (entity cts_nameconfigformat)
create table if not exists t_cts_nameconfigformat (fid bigint primary key, fnumber varchar(50), fname varchar(100), fformat varchar(255),
  flangrange varchar(255), fcountry bigint, fisdefault char(1));
-- countries 86 and 1; a style's range holds comma-delimited language numbers (blank or not enabled: no usable range)
merge into t_cts_nameconfigformat key (fid) values (1001, 'NS01', 'Family name first', '{lastname}{firstname}', 'zh_CN', 86, '1');
merge into t_cts_nameconfigformat key (fid) values (1002, 'NS02', 'Given name first', '{firstname} {lastname}', 'en_US', 1, '1');
merge into t_cts_nameconfigformat key (fid) values (1003, 'NS03', 'Family name, given name', '{lastname}, {firstname}', '', 1, '0');
merge into t_cts_nameconfigformat key (fid) values (1004, 'NS04', 'Given name first (French)', '{firstname} {lastname}', 'fr_FR', 86, '0');
merge into t_cts_nameconfigformat key (fid) values (1005, 'NS05', 'Given name first (Chinese and English)', '{firstname} {lastname}', ',zh_CN,en_US,', 1, '0');

-- design metadata records (MetadataWriter, MetadataDao)
create table if not exists t_meta_formdesign (fid varchar(36) primary key, fnumber varchar(100), fmodeltype varchar(50), fisv varchar(50),
  fbizappid varchar(36), fdevtype varchar(2), fmasterid varchar(36), fparentid varchar(36), finheritpath varchar(500), fentityid varchar(36), fdata clob);
create table if not exists t_meta_formdesign_l (fid varchar(36), flocaleid varchar(20), fname varchar(255), primary key (fid, flocaleid));
create table if not exists t_meta_entitydesign (fid varchar(36) primary key, fnumber varchar(100), fmodeltype varchar(50), fisv varchar(50),
  fbizappid varchar(36), fdevtype varchar(2), fmasterid varchar(36), fparentid varchar(36), finheritpath varchar(500), fdata clob);
create table if not exists t_meta_entitydesign_l (fid varchar(36), flocaleid varchar(20), fname varchar(255), primary key (fid, flocaleid));
