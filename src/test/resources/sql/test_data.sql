-- Rows of the test query class, and codes and organisations of the stand-in tables.
CREATE TABLE T_CUSTOMER (CUSTOMERID VARCHAR(32) PRIMARY KEY, CUSTOMERNAME VARCHAR(80), AMT DECIMAL(18,2), OPENDATE VARCHAR(10),
	STATUS VARCHAR(2), GRADE VARCHAR(2), CITYID VARCHAR(8), MANAGERID VARCHAR(8));
CREATE TABLE T_CITY (CITYID VARCHAR(8) PRIMARY KEY, CITYNAME VARCHAR(80));
CREATE TABLE T_MANAGER (MANAGERID VARCHAR(8) PRIMARY KEY, MANAGERNAME VARCHAR(80), ORGSORTNO VARCHAR(32));
INSERT INTO T_CUSTOMER VALUES ('C001', '张三', 1500.50, '2024/01/15', '01', 'A', '10', 'M1'),
	('C002', '李四', 800, '2024/03/02', '02', 'B', '20', 'M2'),
	('C003', '张伟', 3200, '2024/06/30', '03', 'A', '10', 'M1'),
	('C004', '张强', 50, '2023/12/01', '01', 'B', '20', 'M2');
INSERT INTO T_CITY VALUES ('10', '上海'), ('20', '北京');
INSERT INTO T_MANAGER VALUES ('M1', '赵经理', '0101'), ('M2', '钱经理', '0102');
INSERT INTO CODE_LIBRARY VALUES ('CustStatus', '01', '正常', '1'), ('CustStatus', '02', '冻结', '2'), ('CustStatus', '03', '注销', '3'),
	('YesNo', '1', '是', '1'), ('YesNo', '2', '否', '2'), ('Brand', '1', 'O''Neil', '1');
INSERT INTO ORG_INFO VALUES ('01', '总行', '01'), ('0101', '上海分行', '0101');
