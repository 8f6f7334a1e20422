-- The bundled main database (assets/en/main.sqlite): its schema and a small sample city.
-- The build turns this file into the asset with sqlite3; the same file is what the start server hands out.
PRAGMA user_version = 1;

CREATE TABLE main_menu (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, icon_url, title, type NOT NULL, url,
  buttons_order INTEGER, button_id INTEGER, updated BOOL);
CREATE TABLE left_menu (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, item_name TEXT, item_type TEXT NOT NULL,
  item_url TEXT, button_id INTEGER, button_index INTEGER);
CREATE TABLE map_list (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, map_id INTEGER, map_name TEXT, map_icon TEXT,
  type_id INTEGER);
CREATE TABLE markers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, icon_url, name NOT NULL, latitude FLOAT NOT NULL,
  longitude FLOAT NOT NULL, more_info_url, description, favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL,
  user_point BOOL, server_id INTEGER, country, city, address, gallery, gallery_author TEXT, author TEXT, updated BOOL,
  tel_ext TEXT, website, email, opening_hours, descriptionUrl TEXT, descriptionAuthor INTEGER, ratingPlus INTEGER,
  ratingMinus INTEGER);
CREATE VIRTUAL TABLE markers_virtual USING fts4 (name, latitude, longitude, server_id, tokenize=unicode61);
CREATE TABLE addr_search (id INTEGER PRIMARY KEY, name, msa_address, latitude, longitude, server_id);
CREATE VIRTUAL TABLE addr_search_virtual USING fts4 (name, msa_address, latitude, longitude, server_id, tokenize=unicode61);
CREATE TABLE author (id INTEGER PRIMARY KEY, authorId TEXT, author TEXT, authorUrl TEXT, license TEXT);
CREATE TABLE version (sqlite INTEGER);
CREATE TABLE orders (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, product_id INTEGER NOT NULL, icon_url NOT NULL,
  amount INTEGER, product_name, price, sent BOOL);
CREATE TABLE airport (id INTEGER PRIMARY KEY, code TEXT, name TEXT);
CREATE TABLE airport_name (id INTEGER PRIMARY KEY, code TEXT, name TEXT);

INSERT INTO version VALUES (2);

INSERT INTO main_menu (icon_url, title, type, url, buttons_order, button_id, updated) VALUES
  ('http://guideapp.example/icons/map.png', 'Sights', 'map', '3', 1, 101, 0),
  ('http://guideapp.example/icons/map.png', 'Restaurants', 'map', '4', 2, 102, 0),
  ('', 'Your places', 'separator', '', 3, 103, 0),
  ('http://guideapp.example/icons/fav.png', 'Favourites', 'favorites', '', 4, 104, 0),
  ('http://guideapp.example/icons/route.png', 'Routes', 'route', '', 5, 105, 0),
  ('http://guideapp.example/icons/search.png', 'Search', 'search', '', 6, 106, 0),
  ('http://guideapp.example/icons/list.png', 'Categories', 'categories_list', '', 7, 107, 0),
  ('', 'Information', 'separator', '', 8, 108, 0),
  ('http://guideapp.example/icons/news.png', 'News', 'news', 'http://guideapp.example/api/news/1400', 9, 109, 0),
  ('http://guideapp.example/icons/info.png', 'About the city', 'static', 'http://guideapp.example/api/page/1', 10, 110, 0),
  ('http://guideapp.example/icons/services.png', 'Services', 'uslugi', 'http://guideapp.example/api/services/1400', 11, 111, 0),
  ('http://guideapp.example/icons/web.png', 'City portal', 'webview', 'http://guideapp.example/portal.html', 12, 112, 0),
  ('http://guideapp.example/icons/picture.png', 'City plan', 'picture', 'http://guideapp.example/pictures/plan.png', 13, 113, 0),
  ('http://guideapp.example/icons/shop.png', 'Souvenirs', 'product', 'http://guideapp.example/api/products/1400', 14, 114, 0),
  ('http://guideapp.example/icons/flights.png', 'Flights', 'flights', '', 15, 115, 0),
  ('http://guideapp.example/icons/routing.png', 'Routing', 'routing', '', 16, 116, 0),
  ('http://guideapp.example/icons/mymap.png', 'My map', 'mymap', '', 17, 117, 0),
  ('http://guideapp.example/icons/company.png', 'Add your company', 'add_company', '', 18, 118, 0),
  ('http://guideapp.example/icons/apps.png', 'More guides', 'apps_relations', '', 19, 119, 0),
  ('http://guideapp.example/icons/settings.png', 'Settings', 'settings', '', 20, 120, 0);

INSERT INTO left_menu (item_name, item_type, item_url, button_id, button_index) VALUES
  ('Map', 'main', '', 201, 1),
  ('Favourites', 'favorites', '', 202, 2),
  ('Promotions', 'invitation', '', 203, 3),
  ('Routes', 'route', '', 204, 4),
  ('More guides', 'apps_relations', '', 205, 5),
  ('Add your company', 'add_company', '', 206, 6),
  ('Write to us', 'contact_us', 'guide@guideapp.example', 207, 7),
  ('Settings', 'settings', '', 208, 8);

INSERT INTO map_list (map_id, map_name, map_icon, type_id) VALUES
  (3, 'Sights', 'http://guideapp.example/icons/sights.png', 3),
  (4, 'Restaurants', 'http://guideapp.example/icons/food.png', 4),
  (19, 'Hotels', 'http://guideapp.example/icons/hotel.png', 19);

INSERT INTO author (authorId, author, authorUrl, license) VALUES
  ('1', 'City Guide team', 'http://guideapp.example/team', 'CC BY-SA 4.0'),
  ('2', 'Anna Berger', 'http://guideapp.example/authors/anna', 'CC BY 4.0');

INSERT INTO markers (icon_url, name, latitude, longitude, more_info_url, description, favorite, map_name, map_id,
  recommended, user_point, server_id, country, city, address, gallery, gallery_author, author, updated, tel_ext, website,
  email, opening_hours, descriptionUrl, descriptionAuthor, ratingPlus, ratingMinus) VALUES
  ('http://guideapp.example/icons/sights.png', 'Old Town Hall', 48.2105, 16.3705, 'http://api.guideapp.example/map/api/moreInfo/5001',
   'Gothic town hall on the main square.', 0, 'Sights', 3, 1, 0, 5001, 'Austria', 'Vienna', 'Wipplingerstrasse 8', '', '1', '1', 0,
   '+43 1 1111111', 'http://townhall.example', 'info@townhall.example', '9:00-18:00', 'http://guideapp.example/wiki/townhall', 1, 12, 2),
  ('http://guideapp.example/icons/sights.png', 'Cathedral Square', 48.2085, 16.3731, 'http://api.guideapp.example/map/api/moreInfo/5002',
   'The square around the cathedral.', 0, 'Sights', 3, 1, 0, 5002, 'Austria', 'Vienna', 'Stephansplatz 1', '', '2', '2', 0,
   '', 'http://cathedral.example', '', '6:00-22:00', '', 2, 30, 1),
  ('http://guideapp.example/icons/sights.png', 'Opera House', 48.2030, 16.3690, 'http://api.guideapp.example/map/api/moreInfo/5003',
   'The state opera.', 0, 'Sights', 3, 0, 0, 5003, 'Austria', 'Vienna', 'Opernring 2', '', '1', '1', 0,
   '+43 1 2222222', 'http://opera.example', 'tickets@opera.example', '10:00-22:00', '', 1, 8, 0),
  ('http://guideapp.example/icons/food.png', 'Cafe Central', 48.2104, 16.3654, 'http://api.guideapp.example/map/api/moreInfo/5101',
   'Coffee house with a long history.', 0, 'Restaurants', 4, 1, 0, 5101, 'Austria', 'Vienna', 'Herrengasse 14', '', '2', '2', 0,
   '+43 1 3333333', 'http://cafecentral.example', '', '8:00-21:00', '', 2, 5, 1),
  ('http://guideapp.example/icons/food.png', 'Market Kitchen', 48.1985, 16.3630, 'http://api.guideapp.example/map/api/moreInfo/5102',
   'Street food at the market.', 0, 'Restaurants', 4, 0, 0, 5102, 'Austria', 'Vienna', 'Naschmarkt 10', '', '1', '1', 0,
   '', '', '', '6:00-19:00', '', 1, 0, 0),
  ('http://guideapp.example/icons/hotel.png', 'Hotel Ring', 48.2010, 16.3745, 'http://api.guideapp.example/map/api/moreInfo/5201',
   'Hotel on the ring road.', 0, 'Hotels', 19, 0, 0, 5201, 'Austria', 'Vienna', 'Kaerntner Ring 9', '', '1', '1', 0,
   '+43 1 4444444', 'http://hotelring.example', 'stay@hotelring.example', '0:00-24:00', '', 1, 3, 0);

INSERT INTO markers_virtual (name, latitude, longitude, server_id) SELECT name, latitude, longitude, server_id FROM markers;

INSERT INTO addr_search (name, msa_address, latitude, longitude, server_id) VALUES
  ('Wipplingerstrasse 8', 'Wipplingerstrasse 8, Vienna', 48.2105, 16.3705, 9001),
  ('Herrengasse 14', 'Herrengasse 14, Vienna', 48.2104, 16.3654, 9002),
  ('Opernring 2', 'Opernring 2, Vienna', 48.2030, 16.3690, 9003);
INSERT INTO addr_search_virtual (name, msa_address, latitude, longitude, server_id)
  SELECT name, msa_address, latitude, longitude, server_id FROM addr_search;

INSERT INTO airport (code, name) VALUES ('VIE', 'Vienna'), ('BER', 'Berlin'), ('LON', 'London'), ('PAR', 'Paris');
INSERT INTO airport_name (code, name) VALUES ('OS', 'Austrian Airlines'), ('LH', 'Lufthansa'), ('BA', 'British Airways');
