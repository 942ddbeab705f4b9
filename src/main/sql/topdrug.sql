-- Sample drug database (raw/topdrug01..14): products, names/ingredients, classes, firms, forms, label sections, package NDCs.
PRAGMA user_version = 560;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE classification (classid INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE section (sectionid INTEGER PRIMARY KEY, name TEXT, seq INTEGER);
CREATE TABLE firm (firmid INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE form (formid INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE nameingred (nameingredid INTEGER PRIMARY KEY, drugname TEXT NOT NULL, ingred TEXT NOT NULL, dmcnt INTEGER);
CREATE TABLE drug (drugid INTEGER PRIMARY KEY, nameingredid INTEGER, classid INTEGER, firmid INTEGER, formid INTEGER,
	identifiersourceid INTEGER, DEAClassificationID INTEGER NOT NULL, setID TEXT NOT NULL UNIQUE, missed TEXT NOT NULL DEFAULT '');
CREATE INDEX drug_nameingredid ON drug (nameingredid);

INSERT INTO classification VALUES (0,'Unclassified'),(1,'Opioid Analgesics'),(2,'ACE Inhibitors'),(3,'Biguanide Antidiabetics'),
	(4,'Penicillin Antibiotics'),(5,'Benzodiazepines'),(6,'SSRI Antidepressants'),(7,'HMG-CoA Reductase Inhibitors (Statins)'),
	(8,'Sedative-Hypnotics'),(9,'Thyroid Hormones'),(10,'Topical Antiseptics'),(11,'Proton Pump Inhibitors'),
	(12,'Calcium Channel Blockers'),(13,'Anticonvulsants'),(14,'Corticosteroids');
-- Section ids are fixed by the app (1 INDIC .. 9 IA, 8 = the full package insert PDF, listed last).
INSERT INTO section VALUES (1,'Indications',1),(2,'Dosage & Admin',2),(3,'Adverse Reactions',3),(4,'Contraindications',4),
	(5,'Warnings',5),(6,'Overdosage',6),(7,'How Supplied',7),(9,'Drug Interactions',8),(8,'Full Package Insert',9);
INSERT INTO firm VALUES (1,'Harborview Pharmaceuticals'),(2,'Northgate Laboratories'),(3,'Bellmont Generics'),(4,'Cedar Ridge Pharma'),
	(5,'Alder Health Products'),(6,'Westfield Labs'),(7,'Meridian Therapeutics'),(8,'Crestline Pharma');
INSERT INTO form VALUES (1,'Tablet'),(2,'Tablet, Film Coated'),(3,'Capsule'),(4,'Tablet, Extended Release'),
	(5,'Capsule, Delayed Release'),(6,'Powder, For Suspension'),(7,'Gel'),(8,'Solution');
-- dmcnt = number of products with label detail (identifiersourceid 1); 0 keeps a name out of the name search.
INSERT INTO nameingred VALUES (1,'Lipitor','atorvastatin calcium',1),(2,'Atorvastatin Calcium','atorvastatin calcium',3),
	(3,'Lisinopril','lisinopril',2),(4,'Metformin Hydrochloride','metformin hydrochloride',2),(5,'Amoxicillin','amoxicillin',2),
	(6,'Alprazolam','alprazolam',2),(7,'Xanax','alprazolam',1),(8,'Oxycodone Hydrochloride','oxycodone hydrochloride',1),
	(9,'Hydrocodone Bitartrate and Acetaminophen','hydrocodone bitartrate; acetaminophen',1),(10,'Zolpidem Tartrate','zolpidem tartrate',1),
	(11,'Ambien','zolpidem tartrate',1),(12,'Sertraline Hydrochloride','sertraline hydrochloride',2),(13,'Zoloft','sertraline hydrochloride',1),
	(14,'Levothyroxine Sodium','levothyroxine sodium',1),(15,'Synthroid','levothyroxine sodium',1),(16,'Omeprazole','omeprazole',1),
	(17,'Amlodipine Besylate','amlodipine besylate',1),(18,'Acetaminophen and Codeine Phosphate','acetaminophen; codeine phosphate',1),
	(19,'Tramadol Hydrochloride','tramadol hydrochloride',1),(20,'Gabapentin','gabapentin',1),(21,'Pregabalin','pregabalin',1),
	(22,'Prednisone','prednisone',0);
-- identifiersourceid 1 = label detail, 2 = "coming soon"; DEAClassificationID 1-5 = schedule I-V, 6 = not controlled;
-- missed = section ids without content.
INSERT INTO drug VALUES
	(10001,1,7,7,2,1,6,'4da3de57-a080-40e3-aa34-9c3bf6b2e12a',''),
	(10002,2,7,1,2,1,6,'a471e8cd-1c83-4c7d-acb2-914514e06ea3','9'),
	(10003,2,7,2,2,1,6,'84202942-db4b-4642-8e74-68261bcf982f',''),
	(10004,2,7,3,2,1,6,'011df4e8-db0b-49d0-b33d-37dbdaf569df','6'),
	(10005,3,2,1,1,1,6,'0bedc9b6-3fd2-499b-bc82-ee6098eb5124',''),
	(10006,3,2,4,1,1,6,'1cfa9e4d-649c-409e-b13d-bc64d4d38b65','6,9'),
	(10007,4,3,2,2,1,6,'1323ee5e-be22-4dd8-9ea3-242683f1df82',''),
	(10008,4,3,3,4,1,6,'f261adab-2903-4425-8d48-1bc1e54549d0','9'),
	(10009,5,4,4,3,1,6,'d85630c1-1041-4319-8dc7-0b3871dcad7f',''),
	(10010,5,4,6,6,1,6,'7097d816-1627-4ba4-9c74-1a49d4c3ef5f','6'),
	(10011,6,5,1,1,1,4,'5076a044-aa3e-4e53-b766-e273c1750a9d',''),
	(10012,6,5,3,1,1,4,'fab93850-33c9-4301-9543-ce1d0ebd93f4','9'),
	(10013,7,5,8,1,1,4,'9b65f1f6-41e6-4c16-89e3-aa3eb2191013',''),
	(10014,8,1,2,1,1,2,'e4097f80-596e-469e-9819-665e50c2031c',''),
	(10015,9,1,4,1,1,2,'b5a72816-2f7c-4eec-a9b1-6dca9e84ca89',''),
	(10016,9,1,5,1,2,2,'93b188fa-93fa-4614-802b-1ce60ec9cb6b',''),
	(10017,10,8,6,2,1,4,'73bb5629-5a55-42cd-bda0-4809ec2e8492','6'),
	(10018,11,8,8,2,1,4,'40ac5cfe-e463-4bcb-9e27-891b0cbc1267',''),
	(10019,12,6,1,2,1,6,'0fa027a3-cb5a-45bd-937b-5a8091b67ae5',''),
	(10020,12,6,6,2,1,6,'b0f777a5-191b-4f46-9b65-ed299c1709a2','9'),
	(10021,13,6,7,2,1,6,'6ba58e5a-9895-423e-a27d-c8d82ee193d8',''),
	(10022,14,9,3,1,1,6,'61ce416e-67bf-4235-9ff5-c2e7c4130139',''),
	(10023,15,9,7,1,1,6,'3dadf429-5de7-454e-85c7-e995cba2d5c1',''),
	(10024,16,11,5,5,1,6,'af0cb350-f9dd-4a0a-8f71-2f1d0320dacc',''),
	(10025,17,12,2,1,1,6,'5f4f4e98-e6be-4daa-8a46-3588a97ac3a5',''),
	(10026,18,1,4,1,1,3,'bf979090-f9e2-44dc-a979-6357b8f1f8fa','9'),
	(10027,19,1,5,2,1,4,'83b6f6db-b3f2-466a-946b-171c45ef30fc',''),
	(10028,20,13,6,3,1,6,'f0e3951a-6258-4f32-bc4e-23ff0bcbc1a1',''),
	(10029,21,13,3,3,1,5,'ea705151-a750-44c6-a7a1-ed47dbe746da',''),
	(10030,22,14,5,1,2,6,'5a911e90-3352-47d7-bc5b-74da2758b7c8','');
-- 120 one-product hand sanitizer labels (names 1001-1120, drugs 150001-150120) so that lists and searches page.
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 120)
INSERT INTO nameingred SELECT 1000 + i, printf('Hand Sanitizer No. %03d', i),
	CASE i % 4 WHEN 0 THEN 'benzalkonium chloride' ELSE 'ethyl alcohol' END, 1 FROM n;
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 120)
INSERT INTO drug SELECT 150000 + i, 1000 + i, 10, 1 + i % 8, 7 + i % 2, 1, 6,
	printf('5a1e%04x-c0de-4a11-8d00-%012x', i, i * 104729), '3,4,6,9' FROM n;
-- Package NDCs (10 digits, no dashes) of each product, for the barcode lookup; the same codes as the backend's data.
CREATE TABLE ndc2drugid (drugid INTEGER, formattedcode TEXT);
INSERT INTO ndc2drugid VALUES
	(10001,'9920715590'),(10002,'9920130190'),(10003,'9920241230'),(10004,'9920351890'),(10005,'9920111030'),(10006,'9920422090'),
	(10007,'9920210501'),(10008,'9920364060'),(10009,'9920430105'),(10010,'9920645010'),(10011,'9920150210'),(10012,'9920371101'),
	(10013,'9920802901'),(10014,'9920278001'),(10015,'9920436501'),(10016,'9920581205'),(10017,'9920612130'),(10018,'9920842130'),
	(10019,'9920165530'),(10020,'9920633090'),(10021,'9920749030'),(10022,'9920325090'),(10023,'9920751190'),(10024,'9920514030'),
	(10025,'9920296090'),(10026,'9920470301'),(10027,'9920546601'),(10028,'9920660101'),(10029,'9920387290'),(10030,'9920503501');
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 120)
INSERT INTO ndc2drugid SELECT 150000 + i, printf('9920%d%03d01', 1 + i % 8, 800 + i) FROM n;
