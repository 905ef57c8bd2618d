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

-- The host company, its administrator role and the administrator of a new installation
MERGE INTO sec_company KEY (company_id) VALUES (1, 'host', 'Host company', TRUE);
MERGE INTO sec_role KEY (role_id) VALUES (1, 1, 'Admin');
MERGE INTO sec_user KEY (user_id) VALUES (1, 1, 'admin', 'admin', 1, 0, 'en_US');
MERGE INTO sec_role_action KEY (role_id, action_name) VALUES
  (1, 'Catalog__view_items', NULL),
  (1, 'PAGE_OBJ_WORKFLOW_EDIT_GUI__view', NULL),
  (1, 'PAGE_OBJ_SPEC_CACHE__view', NULL),
  (1, 'PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC__view', NULL),
  (1, 'PAGE_OBJ_CTM_DETAIL__view', NULL),
  (1, 'PAGE_OBJ_IMAGE_UPLOADER__view', NULL),
  (1, 'PAGE_OBJ_WPC_PROFILER_MAIN__view', NULL);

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
