-- Source of the asset database assets/databases/eltatix.db (built by the pom with sqlite3).
-- Tables follow the @Table/@Column annotations of the db.Model classes in model/; the version
-- matches DbOpenHelper.DATABASE_VERSION. Dates are stored as INTEGER milliseconds.
PRAGMA user_version = 1;

CREATE TABLE browsed (id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER, create_time INTEGER);
CREATE TABLE cart (id INTEGER PRIMARY KEY AUTOINCREMENT, product_no TEXT, product_id INTEGER,
    product_norm0_item TEXT, product_norm1_item TEXT, product_norm2_item TEXT, number INTEGER, agent_no TEXT);
CREATE TABLE contacts (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone_number TEXT, flag TEXT);
CREATE TABLE contacts_log (id INTEGER PRIMARY KEY AUTOINCREMENT, other_side_id INTEGER, head_image_url TEXT,
    nick_name TEXT, mobile_phone TEXT, remark TEXT, flag TEXT);
CREATE TABLE friend (id INTEGER PRIMARY KEY, nickname TEXT, head_image_url TEXT, letter TEXT, flag TEXT,
    mobile_phone TEXT);
CREATE TABLE hot_keyword (id INTEGER PRIMARY KEY AUTOINCREMENT, caption TEXT, update_time INTEGER);
CREATE TABLE region (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, value TEXT, parentCode TEXT);
CREATE TABLE systemInfo (id INTEGER PRIMARY KEY AUTOINCREMENT, databaseVersion INTEGER);

INSERT INTO systemInfo (databaseVersion) VALUES (1);

-- Regions: administrative division codes; provinces hang under "CN", cities under their
-- province, districts under their city. A district is a leaf: its code is what addresses store.
INSERT INTO region (code, value, parentCode) VALUES
('110000', '北京市', 'CN'),
  ('110100', '市辖区', '110000'),
    ('110101', '东城区', '110100'),
    ('110102', '西城区', '110100'),
    ('110105', '朝阳区', '110100'),
    ('110108', '海淀区', '110100'),
('310000', '上海市', 'CN'),
  ('310100', '市辖区', '310000'),
    ('310101', '黄浦区', '310100'),
    ('310104', '徐汇区', '310100'),
    ('310115', '浦东新区', '310100'),
('330000', '浙江省', 'CN'),
  ('330100', '杭州市', '330000'),
    ('330102', '上城区', '330100'),
    ('330106', '西湖区', '330100'),
    ('330108', '滨江区', '330100'),
  ('330200', '宁波市', '330000'),
    ('330203', '海曙区', '330200'),
    ('330212', '鄞州区', '330200'),
('440000', '广东省', 'CN'),
  ('440100', '广州市', '440000'),
    ('440104', '越秀区', '440100'),
    ('440105', '海珠区', '440100'),
    ('440106', '天河区', '440100'),
  ('440300', '深圳市', '440000'),
    ('440303', '罗湖区', '440300'),
    ('440304', '福田区', '440300'),
    ('440305', '南山区', '440300');
