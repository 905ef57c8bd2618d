-- Tables of the installation, created at start when missing.

-- Companies, roles, users and the actions a role is granted
CREATE TABLE IF NOT EXISTS sec_company (
  company_id INT PRIMARY KEY,
  code VARCHAR(64) NOT NULL UNIQUE,
  name VARCHAR(255) NOT NULL,
  is_host BOOLEAN DEFAULT FALSE NOT NULL
);
CREATE TABLE IF NOT EXISTS sec_role (
  role_id INT PRIMARY KEY,
  company_id INT NOT NULL,
  name VARCHAR(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS sec_user (
  user_id INT PRIMARY KEY,
  company_id INT NOT NULL,
  login VARCHAR(64) NOT NULL,
  password VARCHAR(255) NOT NULL,
  role_id INT NOT NULL,
  -- bit 1 (value 1): log each page visit in sec_log_useractivity
  log_flag INT DEFAULT 0 NOT NULL,
  -- the user's locale setting, such as en_US
  locale VARCHAR(16),
  UNIQUE (company_id, login)
);
-- an action name such as PAGE_OBJ_SPEC_CACHE__view or Catalog__view_items;
-- object_group_id NULL grants it for every object group
CREATE TABLE IF NOT EXISTS sec_role_action (
  role_id INT NOT NULL,
  action_name VARCHAR(128) NOT NULL,
  object_group_id INT
);
CREATE TABLE IF NOT EXISTS sec_log_useractivity (
  user_id INT NOT NULL,
  company_id INT NOT NULL,
  page_id INT NOT NULL,
  visited TIMESTAMP NOT NULL
);

-- Page timings written by the perf log
CREATE SEQUENCE IF NOT EXISTS perf_profile_seq;
CREATE TABLE IF NOT EXISTS perf_log (
  profile_id INT NOT NULL,
  section VARCHAR(512) NOT NULL,
  millis BIGINT NOT NULL
);

-- The host company, its administrator role and the administrator of a new installation. They are
-- written only while sec_company is empty, the company last, so a start leaves existing rows as they are.
INSERT INTO sec_role_action SELECT * FROM (VALUES
  (1, 'Catalog__view_items', NULL),
  (1, 'PAGE_OBJ_WORKFLOW_EDIT_GUI__view', NULL),
  (1, 'PAGE_OBJ_SPEC_CACHE__view', NULL),
  (1, 'PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC__view', NULL),
  (1, 'PAGE_OBJ_CTM_DETAIL__view', NULL),
  (1, 'PAGE_OBJ_IMAGE_UPLOADER__view', NULL),
  (1, 'PAGE_OBJ_WPC_PROFILER_MAIN__view', NULL)) WHERE NOT EXISTS (SELECT 1 FROM sec_company);
INSERT INTO sec_role SELECT 1, 1, 'Admin' WHERE NOT EXISTS (SELECT 1 FROM sec_company);
INSERT INTO sec_user SELECT 1, 1, 'admin', 'admin', 1, 0, 'en_US' WHERE NOT EXISTS (SELECT 1 FROM sec_company);
INSERT INTO sec_company SELECT 1, 'host', 'Host company', TRUE WHERE NOT EXISTS (SELECT 1 FROM sec_company);

-- Workflows and their steps (alretec/edit_gui); gui_string is the saved HTML of the diagram
CREATE TABLE IF NOT EXISTS wfl_workflow (
  wfl_id INT PRIMARY KEY,
  company_id INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  gui_string CLOB
);
CREATE TABLE IF NOT EXISTS wfl_step (
  step_id INT PRIMARY KEY,
  wfl_id INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  UNIQUE (wfl_id, name)
);

-- Reports, the documents of a report's last run (seq gives their order), and the document store:
-- documents with their text content and their attributes (such as CHARSET)
CREATE TABLE IF NOT EXISTS rep_report (
  report_id INT PRIMARY KEY,
  name VARCHAR(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS rep_last_run_doc (
  report_id INT NOT NULL,
  seq INT NOT NULL,
  doc_id INT NOT NULL,
  PRIMARY KEY (report_id, seq)
);
CREATE TABLE IF NOT EXISTS doc_document (
  doc_id INT PRIMARY KEY,
  content CLOB
);
CREATE TABLE IF NOT EXISTS doc_attribute (
  doc_id INT NOT NULL,
  attr_name VARCHAR(64) NOT NULL,
  attr_value VARCHAR(1024),
  PRIMARY KEY (doc_id, attr_name)
);

-- Specs and their nodes, category trees and their categories (catalog manager, ctm_detail)
-- spec_type: a SpecTypeEnum db name, such as FILE_SPEC
CREATE TABLE IF NOT EXISTS spec (
  spec_id INT PRIMARY KEY,
  company_id INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  spec_type VARCHAR(32) NOT NULL,
  version_id INT DEFAULT 0 NOT NULL
);
CREATE TABLE IF NOT EXISTS spec_node (
  node_id INT PRIMARY KEY,
  spec_id INT NOT NULL,
  name VARCHAR(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS category_tree (
  tree_id INT PRIMARY KEY,
  company_id INT NOT NULL,
  name VARCHAR(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS category (
  category_id INT PRIMARY KEY,
  tree_id INT NOT NULL,
  name VARCHAR(255) NOT NULL
);

-- Categorization maps (ctg_ctm_categorization_map), their mapping rules (ctg_cmd_categmap_detail)
-- and the categories each rule maps to (ctg_cmc_categmap_categories)
CREATE TABLE IF NOT EXISTS ctg_ctm_categorization_map (
  ctm_id INT PRIMARY KEY,
  ctm_company_id INT NOT NULL,
  ctm_categmap_name VARCHAR(255) NOT NULL,
  -- a spec of type FILE_SPEC and a category tree
  ctm_filespec_id INT NOT NULL,
  ctm_cattree_id INT NOT NULL,
  -- the default file attribute: node ids of the file spec separated by |
  ctm_deffile_attr VARCHAR(1024),
  -- 1: the map is in use
  ctm_active INT DEFAULT 1 NOT NULL
);
CREATE TABLE IF NOT EXISTS ctg_cmd_categmap_detail (
  cmd_detail_id INT PRIMARY KEY,
  cmd_company_id INT NOT NULL,
  cmd_ctm_id INT NOT NULL,
  -- whether cmd_expression is a regular expression rather than keywords, as shown (such as Y or N)
  cmd_isregexp VARCHAR(8) NOT NULL,
  cmd_expression VARCHAR(1024) NOT NULL,
  -- the file attributes the rule looks at: node ids of the file spec separated by |
  cmd_file_attr VARCHAR(1024) DEFAULT '' NOT NULL
);
CREATE TABLE IF NOT EXISTS ctg_cmc_categmap_categories (
  cmc_company_id INT NOT NULL,
  cmc_detail_id INT NOT NULL,
  cmc_category_id INT NOT NULL,
  PRIMARY KEY (cmc_detail_id, cmc_category_id)
);

-- Catalogs and their items; a role's Catalog__view_items action is granted per object group (sec_role_action)
CREATE TABLE IF NOT EXISTS catalog (
  catalog_id INT PRIMARY KEY,
  company_id INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  version_id INT DEFAULT 0 NOT NULL,
  object_group_id INT NOT NULL
);
-- a dynamic selection's query is an SQL condition on these columns, such as primary_key LIKE 'A%'
CREATE TABLE IF NOT EXISTS item (
  item_id INT PRIMARY KEY,
  catalog_id INT NOT NULL,
  primary_key VARCHAR(255) NOT NULL,
  name VARCHAR(255)
);

-- Selections of a catalog's items (ctg_sel_selection)
CREATE TABLE IF NOT EXISTS ctg_sel_selection (
  sel_id INT PRIMARY KEY,
  sel_company_id INT NOT NULL,
  sel_catalog_id INT NOT NULL,
  sel_name VARCHAR(255) NOT NULL,
  -- a SelectionTypeEnum db name: DYNAMIC
  sel_type VARCHAR(32) NOT NULL,
  -- for a dynamic selection: its query, a condition on the columns of item
  sel_query VARCHAR(4000)
);
